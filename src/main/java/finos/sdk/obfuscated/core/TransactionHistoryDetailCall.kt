/*
 * Fetches one transaction's history detail by passing the stored app key and transaction ID to
 * getTransactionHistoryDetail.
 */
package finos.sdk.obfuscated.core

import finos.sdk.core.service.android.SDKBackOfficeKyc

class TransactionHistoryDetailCall(
    private val service: SDKBackOfficeKyc,
    private val appKey: String,
    private val transactionId: String
) {
    suspend operator fun invoke(): Any = service.ktorService.getTransactionHistoryDetail(appKey, transactionId)
}
