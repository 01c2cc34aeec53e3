/*
 * Sends each eKYC step to the backend with the shared Ktor client and decodes the JSON answer into
 * that step's response type. Image steps go as multipart forms whose file parts take their headers
 * from fileHeaders, while the NFC and C06 steps post JSON bodies. Every path starts with ekyc/ and
 * the transaction id and is relative, so it resolves against the base URL that the client's
 * defaultRequest sets.
 */
package finos.sdk.core.service

import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.model.request.CheckC06Request
import finos.sdk.core.model.response.CheckC06Response
import finos.sdk.core.model.response.CheckFaceResponse
import finos.sdk.core.model.response.CheckLivenessResponse
import finos.sdk.core.model.response.CheckOcrResponse
import finos.sdk.core.model.response.SDKBaseResponse
import finos.sdk.core.model.response.SubmitLivenessResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.forms.formData
import io.ktor.client.request.forms.submitFormWithBinaryData
import io.ktor.client.request.post
import io.ktor.client.request.setBody
import io.ktor.http.ContentType
import io.ktor.http.Headers
import io.ktor.http.HttpHeaders
import io.ktor.http.contentType

/** HTTP client of the eKYC backend; paths are relative to the base URL set in SDKFinOS. */
class SDKEkycService(private val client: HttpClient) {

    /**
     * One form carries the image as a file part and expectedDocumentSide as a text part.
     */
    suspend fun ocrCheck(transactionId: String, image: ByteArray, expectedDocumentSide: String): CheckOcrResponse =
        client.submitFormWithBinaryData("ekyc/$transactionId/ocr", formData {
            append("image", image, fileHeaders("image.jpg"))
            append("expectedDocumentSide", expectedDocumentSide)
        }).body()

    suspend fun nfcCheck(transactionId: String, request: AuditNfcRequest): SDKBaseResponse =
        client.post("ekyc/$transactionId/nfc") {
            // The JSON content type lets ContentNegotiation serialize the request object with
            // kotlinx JSON.
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    suspend fun c06Check(transactionId: String, request: CheckC06Request): CheckC06Response =
        client.post("ekyc/$transactionId/c06") {
            contentType(ContentType.Application.Json)
            setBody(request)
        }.body()

    /**
     * requestId becomes part of the URL path; result goes as a text part and the selfie as a file
     * part.
     */
    suspend fun livenessActiveCheck(
        transactionId: String,
        requestId: String,
        result: String,
        selfie: ByteArray
    ): SubmitLivenessResponse =
        client.submitFormWithBinaryData("ekyc/$transactionId/liveness/active/$requestId", formData {
            append("result", result)
            append("selfie", selfie, fileHeaders("selfie.jpg"))
        }).body()

    suspend fun livenessPassiveCheck(transactionId: String, image: ByteArray): CheckLivenessResponse =
        client.submitFormWithBinaryData("ekyc/$transactionId/liveness/passive", formData {
            append("image", image, fileHeaders("image.jpg"))
        }).body()

    /**
     * Both images travel in one form, the ID photo as part id and the selfie as part selfie.
     */
    suspend fun compareCheck(
        transactionId: String,
        requestId: String,
        id: ByteArray,
        selfie: ByteArray
    ): CheckFaceResponse =
        client.submitFormWithBinaryData("ekyc/$transactionId/face/$requestId", formData {
            append("id", id, fileHeaders("id.jpg"))
            append("selfie", selfie, fileHeaders("selfie.jpg"))
        }).body()

    /**
     * Marks a part as a file with the given name and octet-stream type, whatever the image format.
     */
    private fun fileHeaders(fileName: String) = Headers.build {
        append(HttpHeaders.ContentDisposition, "filename=\"$fileName\"")
        append(HttpHeaders.ContentType, ContentType.Application.OctetStream.toString())
    }
}
