/*
 * Suspend entry points for the eKYC checks: OCR, NFC, C06, active and passive liveness, and face
 * comparison. NFC and C06 pass their arguments straight to the injected service. The other four
 * build a call object from `this` and the arguments, invoke it at once and cast its result to the
 * expected response type. Every method does its work inside safeApiCall, which yields the
 * SDKResult returned to the caller.
 */
package finos.sdk.core.service.android

import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.model.request.CheckC06Request
import finos.sdk.core.model.response.CheckC06Response
import finos.sdk.core.model.response.CheckFaceResponse
import finos.sdk.core.model.response.CheckLivenessResponse
import finos.sdk.core.model.response.CheckOcrResponse
import finos.sdk.core.model.response.SDKBaseResponse
import finos.sdk.core.model.response.SubmitLivenessResponse
import finos.sdk.core.result.SDKResult
import finos.sdk.obfuscated.core.CompareCheckCall
import finos.sdk.obfuscated.core.LivenessActiveCheckLambda
import finos.sdk.obfuscated.core.LivenessPassiveCheckCall
import finos.sdk.obfuscated.core.OcrCheckCall
import finos.sdk.obfuscated.core.safeApiCall
import okhttp3.MultipartBody
import okhttp3.RequestBody

class SDKEkycService(
    @JvmField val ktorService: finos.sdk.core.service.SDKEkycService
) {
    suspend fun ocrCheck(
        transactionId: String,
        image: MultipartBody.Part,
        expectedDocumentSide: RequestBody
    ): SDKResult<CheckOcrResponse> {
        return safeApiCall {
            // If the call object returns anything other than a CheckOcrResponse, the cast throws
            // ClassCastException inside the safeApiCall block.
            OcrCheckCall(this, transactionId, image, expectedDocumentSide)() as CheckOcrResponse
        }
    }

    suspend fun nfcCheck(transactionId: String, request: AuditNfcRequest): SDKResult<SDKBaseResponse> {
        return safeApiCall {
            ktorService.nfcCheck(
                transactionId,
                request
            )
        }
    }


    suspend fun c06Check(
            transactionId: String,
            request: CheckC06Request
    ): SDKResult<CheckC06Response> {
        return safeApiCall {
            ktorService.c06Check(
                transactionId,
                request
            )
        }
    }

    suspend fun livenessActiveCheck(
        transactionId: String,
        requestId: String,
        result: RequestBody,
        selfie: MultipartBody.Part
    ): SDKResult<SubmitLivenessResponse> {
        return safeApiCall {
            // The request id and the result body go along with the selfie part, and the same
            // call-then-cast pattern applies with SubmitLivenessResponse.
            LivenessActiveCheckLambda(this, transactionId, requestId, result, selfie)() as SubmitLivenessResponse
        }
    }

    suspend fun livenessPassiveCheck(
        transactionId: String,
        image: MultipartBody.Part
    ): SDKResult<CheckLivenessResponse> {
        return safeApiCall {
            LivenessPassiveCheckCall(this, transactionId, image)() as CheckLivenessResponse
        }
    }

    suspend fun compareCheck(
        transactionId: String,
        requestId: String,
        id: MultipartBody.Part,
        selfie: MultipartBody.Part
    ): SDKResult<CheckFaceResponse> {
        return safeApiCall {
            // The id document and the selfie are two separate image parts, sent together with the
            // transaction and request ids, and the result is cast to CheckFaceResponse.
            CompareCheckCall(this, transactionId, requestId, id, selfie)() as CheckFaceResponse
        }
    }
}
