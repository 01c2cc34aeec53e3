/*
 * Keeps an API key and OTP request and, on each invoke, forwards both unchanged to the SMS OTP
 * service's sendOtp.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.service.android.SDKSmsOtpService

class SendOtpCall(
    private val service: SDKSmsOtpService,
    private val apiKey: String,
    private val request: SendOtpRequest
) {
    suspend operator fun invoke(): Any = service.ktorService.sendOtp(apiKey, request)
}
