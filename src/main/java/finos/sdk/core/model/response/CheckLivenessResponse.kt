/*
 * Answer of a passive liveness check, nested as result, details, liveFace and value; every level
 * is nullable with a null default, so a reader must null-check each step.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

@Serializable
data class CheckLivenessResponse(
    val status: String? = null,
    val metadata: Metadata? = null,
    val result: LivenessCheckResult? = null
) {
    @Serializable
    data class Metadata(val requestId: String? = null)

    @Serializable
    data class LivenessCheckResult(val details: Details? = null) {
        /** [liveFace]'s value is "yes" or "no". */
        @Serializable
        data class Details(val liveFace: LiveFace? = null)

        @Serializable
        data class LiveFace(val value: String? = null)
    }
}
