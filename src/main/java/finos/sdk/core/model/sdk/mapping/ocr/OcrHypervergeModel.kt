/*
 * Declares a serializable model for a JSON payload that carries a details object plus status,
 * transaction ID and latest module, rule and condition strings.
 */
package finos.sdk.core.model.sdk.mapping.ocr

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * Defaults apply only when a key is missing, giving an empty DetailsOcr or "", while an explicit
 * JSON null still decodes as null.
 */
@Keep
@Serializable
data class OcrHypervergeModel(
    @SerialName("details")
    val details: DetailsOcr? = DetailsOcr(),
    @SerialName("latestCondition")
    val latestCondition: String? = "",
    @SerialName("latestModule")
    val latestModule: String? = "",
    @SerialName("latestRule")
    val latestRule: String? = "",
    @SerialName("latestRuleRaw")
    val latestRuleRaw: String? = "",
    @SerialName("status")
    val status: String? = "",
    @SerialName("transactionId")
    val transactionId: String? = "",
)
