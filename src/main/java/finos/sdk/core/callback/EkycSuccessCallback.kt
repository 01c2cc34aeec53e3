package finos.sdk.core.callback

import finos.sdk.core.define.EKYCEvent
import finos.sdk.core.model.response.SDKEkycResult

/**
 * EKYC success callback
 *
 * Called when an operation completes successfully within the EKYC flow.
 */
fun interface EkycSuccessCallback {
    /**
     * Invoked when an EKYC operation completes successfully
     *
     * @param event   The EKYC event that completed
     * @param result  Typed result model for the event (may be null if no data was returned)
     */
    fun onSuccess(event: EKYCEvent, result: SDKEkycResult?)
}
