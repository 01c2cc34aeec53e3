package finos.sdk.core.model.request

import finos.sdk.core.model.response.nfc.NFCData
import kotlinx.serialization.Serializable

/** The chip data read over NFC, sent for audit. */
@Serializable
data class AuditNfcRequest(
    val nfcData: NFCData
)
