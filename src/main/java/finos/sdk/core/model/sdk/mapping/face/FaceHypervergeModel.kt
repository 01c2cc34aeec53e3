/*
 * Top-level decoded face-check result, nesting Details under the details key beside status,
 * transaction and latest-rule strings.
 */
package finos.sdk.core.model.sdk.mapping.face

import androidx.annotation.Keep
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

/**
 * A missing details key yields a fresh empty Details rather than null, while an explicit null
 * still decodes as null.
 */
@Keep
@Serializable
data class FaceHypervergeModel(
    @SerialName("details")
    val details: Details? = Details(),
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
    val transactionId: String? = ""
)
