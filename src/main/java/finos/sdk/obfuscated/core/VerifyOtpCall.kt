package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.service.android.SDKSmsOtpService

class VerifyOtpCall(
    private val service: SDKSmsOtpService,
    private val apiKey: String,
    private val request: VerifyOtpRequest
) {
    /**
     * Each invoke calls verifyOtp again with the same API key and request.
     */
    suspend operator fun invoke(): Any = service.ktorService.verifyOtp(apiKey, request)
}
