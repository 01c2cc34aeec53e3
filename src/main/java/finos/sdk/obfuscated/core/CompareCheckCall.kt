package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKEkycService
import okhttp3.MultipartBody
import okio.Buffer

class CompareCheckCall(
    private val service: SDKEkycService,
    private val reference: String,
    private val sessionId: String,
    private val firstPart: MultipartBody.Part,
    private val secondPart: MultipartBody.Part
) {
    /**
     * Both bodies are read fully into memory, and their part headers are dropped.
     */
    suspend operator fun invoke(): Any {
        // The order is positional: the first part is the video, the second the selfie.
        val videoData = firstPart.body.let {
            Buffer().also(it::writeTo).readByteArray()
        }
        val selfieData = secondPart.body.let {
            Buffer().also(it::writeTo).readByteArray()
        }
        return service.ktorService.compareCheck(reference, sessionId, videoData, selfieData)
    }
}
