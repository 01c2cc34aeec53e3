/*
 * Answers of the OTP endpoints; verified defaults to false, so an answer without that key reads as
 * not verified.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

@Serializable
data class SendOtpResponse(
    val status: String? = null,
    val message: String? = null
)

@Serializable
data class VerifyOtpResponse(
    val status: String? = null,
    val verified: Boolean = false
)

@Serializable
data class ResendOtpResponse(
    val status: String? = null,
    val message: String? = null
)
