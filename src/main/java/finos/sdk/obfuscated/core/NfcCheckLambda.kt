package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.service.android.SDKEkycService

class NfcCheckLambda(
    private val service: SDKEkycService,
    private val sessionId: String,
    private val request: AuditNfcRequest
) : suspend () -> Any? {
    /**
     * Forwards the NFC audit request for this session to the ktor service.
     */
    override suspend fun invoke(): Any? {
        val ktorService = service.ktorService
        return ktorService.nfcCheck(sessionId, request)
    }
}
