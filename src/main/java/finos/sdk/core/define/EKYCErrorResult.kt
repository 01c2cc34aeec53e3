package finos.sdk.core.define

import androidx.annotation.Keep

/**
 * An eKYC error: its [code], and the context that [withContext] adds when it is reported.
 */
@Keep
data class EKYCErrorResult(
    val code: String,
    val step: String? = null,
    val transactionId: String? = null,
    val debugId: String? = null
) {
    /** A copy enriched with the given context; a null argument keeps the current value. */
    fun withContext(transactionId: String?, step: String?, debugId: String?): EKYCErrorResult =
        copy(
            transactionId = transactionId ?: this.transactionId,
            step = step ?: this.step,
            debugId = debugId ?: this.debugId
        )

    companion object {
        val ERROR_UNKNOWN = EKYCErrorResult("ERROR_UNKNOWN")
        val DEVICE_JAILBROKEN = EKYCErrorResult("DEVICE_JAILBROKEN")
        val DEVICE_HOOKED = EKYCErrorResult("DEVICE_HOOKED")
        val DEVICE_DYNAMIC_ANALYSIS = EKYCErrorResult("DEVICE_DYNAMIC_ANALYSIS")
        val SDK_TAMPERED = EKYCErrorResult("SDK_TAMPERED")
        val DEVICE_VIRTUAL_CAMERA = EKYCErrorResult("DEVICE_VIRTUAL_CAMERA")
    }
}
