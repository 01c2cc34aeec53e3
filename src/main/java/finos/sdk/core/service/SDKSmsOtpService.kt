/*
 * Posts each OTP request as JSON to its otp path and decodes the answer into the matching response
 * type. All three public calls go through the private post helper, so the API key header, content
 * type and body are set the same way for each.
 */
package finos.sdk.core.service

import finos.sdk.core.model.request.ResendOtpRequest
import finos.sdk.core.model.request.SendOtpRequest
import finos.sdk.core.model.request.VerifyOtpRequest
import finos.sdk.core.model.response.ResendOtpResponse
import finos.sdk.core.model.response.SendOtpResponse
import finos.sdk.core.model.response.VerifyOtpResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.header
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.contentType

/** HTTP client of the SMS OTP backend; the API key goes in the X-API-Key header. */
class SDKSmsOtpService(private val client: HttpClient) {

    suspend fun sendOtp(apiKey: String?, request: SendOtpRequest): SendOtpResponse = post("otp/send", apiKey, request)

    suspend fun verifyOtp(apiKey: String?, request: VerifyOtpRequest): VerifyOtpResponse =
        post("otp/verify", apiKey, request)

    suspend fun resendOtp(apiKey: String?, request: ResendOtpRequest): ResendOtpResponse =
        post("otp/resend", apiKey, request)

    /**
     * Inline and reified so that body() knows T at the call site; a null apiKey leaves the
     * X-API-Key header off.
     */
    private suspend inline fun <reified T> post(path: String, apiKey: String?, request: Any): T =
        client.post(path) {
            apiKey?.let { header(API_KEY_HEADER, it) }
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    companion object {
        const val API_KEY_HEADER = "X-API-Key"
    }
}
