/*
 * Defers an OTP resend as a suspend lambda: invoking it passes the API key and request to the ktor
 * service and returns its raw result.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.ResendOtpRequest
import finos.sdk.core.service.android.SDKSmsOtpService

class ResendOtpLambda(
    private val service: SDKSmsOtpService,
    private val apiKey: String,
    private val request: ResendOtpRequest
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return service.ktorService.resendOtp(apiKey, request)
    }
}
