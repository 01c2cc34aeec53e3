/*
 * Answer of an active liveness submission: a status and a request id.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

@Serializable
data class SubmitLivenessResponse(
    val status: String? = null,
    val requestId: String? = null
)
