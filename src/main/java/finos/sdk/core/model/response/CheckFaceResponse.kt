/*
 * Answer of a face comparison; every field defaults to null, so absent JSON keys still decode.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

@Serializable
data class CheckFaceResponse(
    val status: String? = null,
    val requestId: String? = null,
    val result: FaceCheckResult? = null
) {
    /** [match] is "yes" or "no". */
    @Serializable
    data class FaceCheckResult(val match: String? = null)
}
