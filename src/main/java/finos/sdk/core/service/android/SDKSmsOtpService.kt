/*
 * Provides the SMS OTP send, verify and resend flows as suspend functions that pass the API key
 * and request body unchanged to the injected service. Each call runs inside safeApiCall, which
 * produces the SDKResult handed back, so callers check that result instead of receiving the raw
 * response.
 */
package finos.sdk.core.service.android

import finos.sdk.core.model.request.ResendOtpRequest
import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.model.response.ResendOtpResponse
import finos.sdk.core.model.response.SendOtpResponse
import finos.sdk.core.model.response.VerifyOtpResponse
import finos.sdk.core.result.SDKResult
import finos.sdk.obfuscated.core.safeApiCall

class SDKSmsOtpService(
    @JvmField val ktorService: finos.sdk.core.service.SDKSmsOtpService
) {
    suspend fun sendOtp(apiKey: String, request: SendOtpRequest): SDKResult<SendOtpResponse> {
        return safeApiCall {
            ktorService.sendOtp(
                apiKey,
                request
            )
        }
    }

    suspend fun verifyOtp(apiKey: String, request: VerifyOtpRequest): SDKResult<VerifyOtpResponse> {
        return safeApiCall {
            ktorService.verifyOtp(
                apiKey,
                request
            )
        }
    }

    /**
     * Resend has its own request and response types, separate from sendOtp.
     */
    suspend fun resendOtp(apiKey: String, request: ResendOtpRequest): SDKResult<ResendOtpResponse> {
        return safeApiCall {
            ktorService.resendOtp(
                apiKey,
                request
            )
        }
    }
}
