package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

/** [valid] tells whether the registry holds the identity asked about. */
@Serializable
data class CheckC06Response(
    val status: String? = null,
    val requestId: String? = null,
    val valid: Boolean? = null
)
