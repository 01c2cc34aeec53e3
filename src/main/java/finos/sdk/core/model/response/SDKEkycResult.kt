/*
 * Gathers the responses from the eKYC checks (NFC, C06, face match, OCR, liveness, transaction)
 * into one immutable value, and can turn them into OcrHypervergeModel and FaceHypervergeModel.
 * Callers construct it with whichever responses they have, since every field defaults to null or
 * false, and then call mappingToResult. That method reads the OCR, face-match and liveness
 * responses plus image file paths from ekycStateModel. It returns a copy holding the two mapped
 * models and never mutates the receiver.
 */
package finos.sdk.core.model.response

import androidx.annotation.Keep
import finos.sdk.core.model.sdk.EkycStateModel
import finos.sdk.core.model.sdk.mapping.face.Details
import finos.sdk.core.model.sdk.mapping.face.FaceHypervergeModel
import finos.sdk.core.model.sdk.mapping.ocr.DetailsOcr
import finos.sdk.core.model.sdk.mapping.ocr.OcrHypervergeModel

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
     * When useMapping is false the same instance is returned, so both mapped fields keep whatever
     * was passed to the constructor. When it is true, each mapped model is rebuilt from its source
     * response, and it becomes null if that response is null, which overwrites any earlier mapped
     * value. In the OCR model, latestCondition, latestModule, latestRule and latestRuleRaw are
     * fixed strings that do not depend on the response. Only status and requestId come from the
     * response, and each becomes "" when null. yearOfBirth keeps the text after the last "-", so
     * "01-02-1990" gives "1990", and a dob with no "-" is kept whole.
     */
    fun mappingToResult(): SDKEkycResult {
        if (!useMapping) {
            return this
        }
        // Only the first entry of result.details is read. Missing fields fall back to "", except
        // gender and idBackMrzGender ("M"), idBackMrzNationality ("VNM") and idType ("cc24_front").
        val mappedOcrHypervergeModel = ocrResponse?.let {
            // idBackMrzFullName and idBackMrzIdNumber use the MRZ value when present and otherwise
            // the printed field. Image paths come from ekycStateModel's file model and are "" when
            // it is absent.
            OcrHypervergeModel(
                details = DetailsOcr(
                    address = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.value
                        ?: "",
                    backImage = ekycStateModel?.eKYCFileModel?.imageOcrBack?.absolutePath ?: "",
                    zipCode = "",
                    dateOfBirth = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value ?: "",
                    dateOfExpiry = it.result?.details?.firstOrNull()?.fieldsExtracted?.doe?.value ?: "",
                    dateOfIssue = it.result?.details?.firstOrNull()?.fieldsExtracted?.doi?.value ?: "",
                    district = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.district
                        ?: "",
                    frontImage = ekycStateModel?.eKYCFileModel?.imageOcrFront?.absolutePath ?: "",
                    gender = it.result?.details?.firstOrNull()?.fieldsExtracted?.gender?.value ?: "M",
                    homeTown = it.result?.details?.firstOrNull()?.fieldsExtracted?.homeTown?.value ?: "",
                    idBackMrzDOB = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value
                        ?: "",
                    idBackMrzDOE = it.result?.details?.firstOrNull()?.fieldsExtracted?.doe?.value
                        ?: "",
                    idBackMrzFullName = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.fullName
                        ?: it.result?.details?.firstOrNull()?.fieldsExtracted?.name?.value
                        ?: "",
                    idBackMrzGender = it.result?.details?.firstOrNull()?.fieldsExtracted?.gender?.value
                        ?: "M",
                    idBackMrzIdNumber = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.idNumber
                        ?: it.result?.details?.firstOrNull()?.fieldsExtracted?.idNumber?.value
                        ?: "",
                    idBackMrzNationality = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.nationality
                        ?: "VNM",
                    idBackMrzValue = it.result?.details?.firstOrNull()?.fieldsExtracted?.mrzString?.value ?: "",
                    idNumber = it.result?.details?.firstOrNull()?.fieldsExtracted?.idNumber?.value ?: "",
                    idType = it.result?.details?.firstOrNull()?.type ?: "cc24_front",
                    name = it.result?.details?.firstOrNull()?.fieldsExtracted?.name?.value ?: "",
                    nationality = it.result?.details?.firstOrNull()?.fieldsExtracted?.nationality?.value
                        ?: "",
                    placeOfIssue = it.result?.details?.firstOrNull()?.fieldsExtracted?.placeOfIssue?.value
                        ?: "",
                    province = it.result?.details?.firstOrNull()?.fieldsExtracted?.permanentAddress?.province
                        ?: "",
                    yearOfBirth = it.result?.details?.firstOrNull()?.fieldsExtracted?.dob?.value?.substringAfterLast(
                        "-"
                    ) ?: "",
                ),
                latestCondition = "condition_1",
                latestModule = "auto_approved",
                latestRule = "(pass == 'manualReview') || (pass == 'manualReview')",
                latestRuleRaw = "(module_id_front.front_action == 'manualReview') || (module_id_back.back_action == 'manualReview')",
                status = it.status ?: "",
                transactionId = it.requestId ?: ""
            )
        }
        // The face model is built only when checkFaceResponse exists, and the liveness response
        // may be null. facematchAction is "pass" only for the exact, case-sensitive value "yes",
        // so "Yes" or null give "fail". selfieAction likewise maps only "yes" to "pass", and "no",
        // null and every other value map to "fail". status prefers the face-match status, then the
        // liveness status, then "". Both facematchRequestId and transactionId come from the
        // face-match requestId, while selfieRequestId comes from the liveness metadata. The
        // latest* fields are fixed strings.
        val mappedFaceHypervergeModel = checkFaceResponse?.let { checkFace ->
            FaceHypervergeModel(
                details = Details(
                    facematchAction = if (checkFace.result?.match == "yes") "pass" else "fail",
                    facematchRequestId = checkFace.requestId.orEmpty(),
                    selfieAction = when (checkLivenessResponse?.result?.details?.liveFace?.value) {
                        "yes" -> "pass"
                        "no" -> "fail"
                        else -> "fail"
                    },
                    selfieRequestId = checkLivenessResponse?.metadata?.requestId.orEmpty(),
                    selfieImage = ekycStateModel?.eKYCFileModel?.imageFace?.absolutePath ?: ""

                ),
                latestCondition = "condition_application",
                latestModule = "auto_approved",
                latestRule = "(pass != 'manualReview') && (pass != 'manualReview')",
                latestRuleRaw = "(module_selfie.action != 'manualReview') && (module_facematch.facematch_action != 'manualReview')",
                status = checkFace.status ?: checkLivenessResponse?.status ?: "",
                transactionId = checkFace.requestId.orEmpty()
            )
        }
        // Only the two mapped fields differ from the current values.
        return copy(
            mappedOcrHypervergeModel = mappedOcrHypervergeModel,
            mappedFaceHypervergeResponse = mappedFaceHypervergeModel
        )
    }
}
