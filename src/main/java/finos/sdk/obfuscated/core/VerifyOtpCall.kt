package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.service.android.SDKSmsOtpService

class VerifyOtpCall(
    private val service: SDKSmsOtpService,
    private val reference: String,
    private val request: VerifyOtpRequest
) {
    /**
     * Each invoke calls verifyOtp again with the same reference and request.
     */
    suspend operator fun invoke(): Any = service.ktorService.verifyOtp(reference, request)
}
