package finos.sdk.core.model.response

import androidx.annotation.Keep
import finos.sdk.core.model.sdk.EkycStateModel
import finos.sdk.core.model.sdk.mapping.face.Details
import finos.sdk.core.model.sdk.mapping.face.FaceHypervergeModel
import finos.sdk.core.model.sdk.mapping.ocr.DetailsOcr
import finos.sdk.core.model.sdk.mapping.ocr.OcrHypervergeModel
import finos.sdk.obfuscated.core.SharedCoreSingleton

@Keep
data class SDKEkycResult(
    val useMapping: Boolean = false,
    val nfcResponse: String? = null,
    val checkC06Response: CheckC06Response? = null,
    val checkFaceResponse: CheckFaceResponse? = null,
    val ocrResponse: CheckOcrResponse? = null,
    val checkLivenessResponse: CheckLivenessResponse? = null,
    val transactionResponse: SDKTransactionResponse? = null,
    val ekycStateModel: EkycStateModel? = null,
    val mappedOcrHypervergeModel: OcrHypervergeModel? = null,
    val mappedFaceHypervergeResponse: FaceHypervergeModel? = null,
    val customData: Map<String, Any>? = null,
) {
    /**
     * Returns this same instance when useMapping is false. Otherwise it returns a copy whose two
     * mapped models are rebuilt from the raw responses. A mapped model whose source response is
     * null becomes null, replacing any value it held before.
     */
    fun mappingToResult(): SDKEkycResult {
        if (!useMapping) {
            return this
        }
        // Only the first entry of result.details is read. Missing fields fall back to "", except
        // gender and gender_mrz ("M"), nationality_mrz ("VNM") and type ("cc24_front").
        val mappedOcrHypervergeResponse = ocrResponse?.let {
            SharedCoreSingleton
            val ekycModel = ekycStateModel;
            // name_mrz and id_number_mrz use the MRZ value when present and otherwise the printed
            // field. Image paths come from ekycStateModel's file model and are "" when it is
            // absent.
            OcrHypervergeModel(
                details = DetailsOcr(
                    address_back = "",
                    permanent_address = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.value
                        ?: "",
                    image_back = ekycModel?.eKYCFileModel?.imageOcrBack?.absolutePath ?: "",
                    post_code = "",
                    date_of_birth = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value ?: "",
                    card_expired = it.result?.details?.firstOrNull()?.fieldsExtracted?.doe?.value ?: "",
                    card_issue = it.result?.details?.firstOrNull()?.fieldsExtracted?.doi?.value ?: "",
                    district = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.district
                        ?: "",
                    image_face = ekycModel?.eKYCFileModel?.imageOcrFront?.absolutePath ?: "",
                    gender_eng = "",
                    gender = it.result?.details?.firstOrNull()?.fieldsExtracted?.gender?.value ?: "M",
                    home_town = it.result?.details?.firstOrNull()?.fieldsExtracted?.homeTown?.value ?: "",
                    old_id = "",
                    dob_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value
                        ?: "",
                    expiration_date_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.doe?.value
                        ?: "",
                    name_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.fullName
                        ?: it.result?.details?.firstOrNull()?.fieldsExtracted?.name?.value
                        ?: "",
                    gender_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.gender?.value
                        ?: "M",
                    id_number_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.idNumber
                        ?: it.result?.details?.firstOrNull()?.fieldsExtracted?.idNumber?.value
                        ?: "",
                    nationality_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.nationality
                        ?: "VNM",
                    raw_mrz = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.value ?: "",
                    id = it.result?.details?.firstOrNull()?.fieldsExtracted?.idNumber?.value ?: "",
                    type = it.result?.details?.firstOrNull()?.type ?: "cc24_front",
                    name = it.result?.details?.firstOrNull()?.fieldsExtracted?.name?.value ?: "",
                    nationality = it.result?.details?.firstOrNull()?.fieldsExtracted?.nationality?.value
                        ?: "",
                    place_of_issue = it.result?.details?.firstOrNull()?.fieldsExtracted?.placeOfIssue?.value
                        ?: "",
                    province = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.province
                        ?: "",
                    dob_cal = "",
                    expiry_year = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value?.substringAfterLast(
                        "-"
                    ) ?: "",
                    gender_mrz_eng = ""
                ),
                condition = "condition_1",
                strategy = "auto_approved",
                total_error = "(pass == 'manualReview') || (pass == 'manualReview')",
                total_action = "(module_id_front.front_action == 'manualReview') || (module_id_back.back_action == 'manualReview')",
                status = it.status ?: "",
                request_id = it.requestId ?: ""
            )
        }
        // Built only when checkFaceResponse exists. The liveness response is optional and may be
        // null here.
        val mappedCheckFaceResponse = checkFaceResponse?.let { checkFace ->
            SharedCoreSingleton
            val checkLiveness = checkLivenessResponse
            val ekycModel = ekycStateModel
            // match is "pass" only for an exact "yes". liveness is "fail" for anything other than
            // "yes", including a missing liveness response. status uses the face-check status
            // first and then the liveness status.
            FaceHypervergeModel(
                details = Details(
                    match = if (checkFace.result?.match == "yes") "pass" else "fail",
                    request_id = checkFace.requestId.orEmpty(),
                    liveness = when (checkLiveness?.result?.details?.liveFace?.value) {
                        "yes" -> "pass"
                        "no" -> "fail"
                        else -> "fail"
                    },
                    request_id_liveness = checkLiveness?.metadata?.requestId.orEmpty(),
                    image = ekycModel?.eKYCFileModel?.imageFace?.absolutePath ?: ""

                ),
                condition = "condition_application",
                strategy = "auto_approved",
                total_error = "(pass != 'manualReview') && (pass != 'manualReview')",
                total_action = "(module_selfie.action != 'manualReview') && (module_facematch.facematch_action != 'manualReview')",
                status = checkFace.status ?: checkLiveness?.status ?: "",
                request_id = checkFace.requestId.orEmpty()
            )
        }
        // Only the two mapped fields differ from the current values. Every other argument passes
        // the existing value through unchanged.
        return copy(
            useMapping = useMapping,
            nfcResponse = nfcResponse,
            checkC06Response = checkC06Response,
            checkFaceResponse = checkFaceResponse,
            ocrResponse = ocrResponse,
            checkLivenessResponse = checkLivenessResponse,
            transactionResponse = transactionResponse,
            ekycStateModel = ekycStateModel,
            mappedOcrHypervergeModel = mappedOcrHypervergeResponse,
            mappedFaceHypervergeResponse = mappedCheckFaceResponse,
            customData = customData

        )
    }
}
