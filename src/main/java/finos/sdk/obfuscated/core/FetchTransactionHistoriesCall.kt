/*
 * Keeps an app key and a single request-ID string, and on invoke passes both as given to
 * fetchTransactionHistories, returning its result as Any.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKBackOfficeKyc

class FetchTransactionHistoriesCall(
    private val service: SDKBackOfficeKyc,
    private val appKey: String,
    private val requestIds: String
) {
    suspend operator fun invoke(): Any = service.ktorService.fetchTransactionHistories(appKey, requestIds)
}
