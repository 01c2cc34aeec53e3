/*
 * Reads a multipart part's body as raw bytes and a second request body as UTF-8 text, then passes
 * both with the transaction ID to ocrCheck.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKEkycService
import okhttp3.MultipartBody
import okhttp3.RequestBody
import okio.Buffer

class OcrCheckCall(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val part: MultipartBody.Part,
    private val body: RequestBody
) {
    suspend operator fun invoke(): Any = service.ktorService.ocrCheck(
        transactionId,
        part.body.let {
            // Only the part's body is read; the part's own headers are not passed on.
            Buffer().also(it::writeTo).readByteArray()
        },
        body.let {
            Buffer().also(it::writeTo).readUtf8()
        }
    )
}
