package finos.sdk.core.callback

import finos.sdk.core.define.EKYCErrorEvent
import finos.sdk.core.define.EKYCErrorResult

/**
 * EKYC error callback
 *
 * Called when an error occurs during the EKYC session.
 * Receives the error event type and detailed error information.
 */
fun interface EkycErrorCallback {
    /**
     * Invoked when an EKYC session error occurs
     *
     * @param event   The EKYC event context where the error occurred
     * @param error   Detailed error result
     */
    fun onError(event: EKYCErrorEvent, error: EKYCErrorResult)
}
