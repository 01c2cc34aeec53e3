/*
 * Maps face-check response keys onto nullable strings through kotlinx.serialization.
 */
package finos.sdk.core.model.sdk.mapping.face

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Absent keys decode to empty-string defaults, but an explicit JSON null gives null, so callers
 * must handle both.
 */
@Keep
@Serializable
data class Details(
    @SerialName("facematchAction")
    val facematchAction: String? = "",
    @SerialName("facematchRequestId")
    val facematchRequestId: String? = "",
    @SerialName("selfieAction")
    val selfieAction: String? = "",
    @SerialName("selfieImage")
    val selfieImage: String? = "",
    @SerialName("selfieRequestId")
    val selfieRequestId: String? = ""
)
