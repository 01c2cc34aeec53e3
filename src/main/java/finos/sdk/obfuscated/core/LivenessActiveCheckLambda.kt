/*
 * Wraps a liveness active-check call as a suspend lambda that turns the OkHttp metadata body into
 * text and the file part into raw bytes for the ktor service.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKEkycService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer

class LivenessActiveCheckLambda(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val requestId: String,
    private val metadata: RequestBody,
    private val filePart: MultipartBody.Part
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        val metadataBuffer = Buffer()
        metadata.writeTo(metadataBuffer)
        val metadataText = metadataBuffer.readUtf8()
        val fileBuffer = Buffer()
        // The whole file body is copied into an in-memory buffer before the call is made.
        filePart.body.writeTo(fileBuffer)
        val fileBytes = fileBuffer.readByteArray()
        return service.ktorService.livenessActiveCheck(transactionId, requestId, metadataText, fileBytes)
    }
}
