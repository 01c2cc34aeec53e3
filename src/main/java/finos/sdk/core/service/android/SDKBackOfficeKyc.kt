/*
 * Exposes two back-office transaction lookups as suspend functions; each passes its arguments
 * unchanged to the injected SDKBackOfficeService and lets safeApiCall turn the outcome into the
 * SDKResult handed back to the caller.
 */
package finos.sdk.core.service.android

import finos.sdk.core.model.response.SDKBaseResponse
import finos.sdk.core.model.response.SDKListTransactionResponse
import finos.sdk.core.result.SDKResult
import finos.sdk.core.service.SDKBackOfficeService
import finos.sdk.obfuscated.core.safeApiCall

class SDKBackOfficeKyc(
    @JvmField val ktorService: SDKBackOfficeService
) {
    /**
     * The request ids arrive as one string rather than a list, and appKey may be null.
     */
    suspend fun  fetchTransactionHistories(
        appKey: String?,
        requestIds: String,
    ): SDKResult<SDKListTransactionResponse> {
        return safeApiCall {
            ktorService.fetchTransactionHistories(
                appKey,
                requestIds,
            )
        }
    }

    suspend fun getTransactionHistoryDetail(
        appKey: String?,
        transactionId: String
    ): SDKResult<SDKBaseResponse> {
        return safeApiCall {
            ktorService.getTransactionHistoryDetail(
                appKey,
                transactionId
            )
        }
    }
}
