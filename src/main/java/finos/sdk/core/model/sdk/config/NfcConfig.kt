package finos.sdk.core.model.sdk.config

import androidx.annotation.Keep

/** The keys an NFC chip read needs, in MRZ form. */
@Keep
data class NfcConfig(
    val documentId: String,
    val dateOfBirth: String,
    val dateOfExpiry: String,
    val documentNumberOld: String? = null,
    val refId: String,
    val isShowResult: Boolean = false
)
