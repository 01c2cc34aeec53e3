/*
 * Holds the combined results of one identity check run (front and back OCR results, liveness
 * result, NFC data, images and captured files) under a transaction ID.
 */
package finos.sdk.core.model.sdk

import androidx.annotation.Keep
import finos.sdk.core.model.response.CheckLivenessResponse.LivenessCheckResult
import finos.sdk.core.model.response.CheckOcrResponse.OcrCheckResult
import finos.sdk.core.model.response.SDKImageResultModel
import finos.sdk.core.model.response.nfc.NFCData
import java.io.File
import java.util.UUID

@Keep
data class EkycStateModel(
    val transactionId: String = UUID.randomUUID().toString(),
    val frontResult: OcrCheckResult? = null,
    val backResult: OcrCheckResult? = null,
    val documentNumberOld: String = "",
    val livenessCheckResult: LivenessCheckResult? = null,
    val nfcData: NFCData? = null,
    val imageData: List<SDKImageResultModel>? = null,
    val eKYCFileModel: FileEKYCModel = FileEKYCModel()
) {
    // String fields are wrapped in single quotes
    override fun toString(): String {
        // Nested results print through their own toString, and null fields print as null.
        return "EkycStateModel(transactionId='" + transactionId + "', frontResult=" + frontResult + ", backResult=" +
            backResult + ", documentNumberOld='" + documentNumberOld + "', livenessCheckResult=" +
            livenessCheckResult + ", nfcData=" + nfcData + ", imageData=" + imageData + ", eKYCFileModel=" +
            eKYCFileModel + ")"
    }

    /**
     * Nested rather than inner, so it holds no reference to the outer state. Each file stays null
     * until it is supplied.
     */
    data class FileEKYCModel(
        val imageOcrFront: File? = null,
        val imageOcrBack: File? = null,
        val imageFace: File? = null
    )
}
