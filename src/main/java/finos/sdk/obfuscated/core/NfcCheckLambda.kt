/*
 * Defers an NFC check as a suspend lambda: invoking it passes the transaction id and request to
 * the ktor service and returns its raw result.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.AuditNfcRequest
import finos.sdk.core.service.android.SDKEkycService

class NfcCheckLambda(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val request: AuditNfcRequest
) : suspend () -> Any? {
    override suspend fun invoke(): Any? {
        return service.ktorService.nfcCheck(transactionId, request)
    }
}
