package finos.sdk.core.model.response.nfc

import kotlinx.serialization.Serializable

/** Raw data groups read from the chip, each Base64-encoded. */
@Serializable
data class NFCData(
    val sod: String? = null,
    val dg1: String? = null,
    val dg2: String? = null,
    val dg13: String? = null
)
