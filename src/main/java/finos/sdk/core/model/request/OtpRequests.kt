/*
 * JSON request bodies for sending, verifying and resending an SMS one-time code, each keyed by
 * phone number.
 */
package finos.sdk.core.model.request

import kotlinx.serialization.Serializable

@Serializable
data class SendOtpRequest(
    val phoneNumber: String
)

@Serializable
data class VerifyOtpRequest(
    val phoneNumber: String,
    val otp: String
)

@Serializable
data class ResendOtpRequest(
    val phoneNumber: String
)
