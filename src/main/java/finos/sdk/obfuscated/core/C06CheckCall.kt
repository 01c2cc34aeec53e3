/*
 * Wraps one C06 check as a suspend callable that passes the stored transaction ID and request to
 * the service's ktorService.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.model.request.CheckC06Request
import finos.sdk.core.service.android.SDKEkycService

class C06CheckCall(
    private val service: SDKEkycService,
    private val transactionId: String,
    private val request: CheckC06Request
) {
    suspend operator fun invoke(): Any = service.ktorService.c06Check(transactionId, request)
}
