package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKEkycService
import okhttp3.MultipartBody
import okio.Buffer

class CompareCheckCall(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val requestId: String,
    private val idPart: MultipartBody.Part,
    private val selfiePart: MultipartBody.Part
) {
    /**
     * Both bodies are read fully into memory, and their part headers are dropped.
     */
    suspend operator fun invoke(): Any {
        // The order is positional: the first part is the ID image, the second the selfie.
        val idData = idPart.body.let {
            Buffer().also(it::writeTo).readByteArray()
        }
        val selfieData = selfiePart.body.let {
            Buffer().also(it::writeTo).readByteArray()
        }
        return service.ktorService.compareCheck(transactionId, requestId, idData, selfieData)
    }
}
