/*
 * Turns one multipart part's body into raw bytes and sends them with the transaction ID to
 * livenessPassiveCheck.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKEkycService
import okhttp3.MultipartBody
import okio.Buffer

class LivenessPassiveCheckCall(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val part: MultipartBody.Part
) {
    suspend operator fun invoke(): Any {
        val body = part.body.let {
            // The whole body is written into an in-memory okio Buffer and read back out, so the
            // full payload is held as one byte array.
            Buffer().also(it::writeTo).readByteArray()
        }
        return service.ktorService.livenessPassiveCheck(transactionId, body)
    }
}
