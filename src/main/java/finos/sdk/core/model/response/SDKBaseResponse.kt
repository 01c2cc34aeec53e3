package finos.sdk.core.model.response

import kotlinx.serialization.Serializable
import kotlinx.serialization.json.JsonElement

/** A plain backend answer; [data] holds whatever the call returns. */
@Serializable
data class SDKBaseResponse(
    val status: String? = null,
    val message: String? = null,
    val data: JsonElement? = null
)
