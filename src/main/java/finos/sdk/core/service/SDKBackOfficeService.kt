package finos.sdk.core.service

import finos.sdk.core.model.response.SDKBaseResponse
import finos.sdk.core.model.response.SDKListTransactionResponse
import io.ktor.client.HttpClient
import io.ktor.client.call.body
import io.ktor.client.request.get
import io.ktor.client.request.header
import io.ktor.client.request.parameter

/** HTTP client of the back office; the app key goes in the X-App-Key header. */
class SDKBackOfficeService(private val client: HttpClient) {

    /** [requestIds] is a comma-separated list of request ids. */
    suspend fun fetchTransactionHistories(appKey: String?, requestIds: String): SDKListTransactionResponse =
        client.get("backoffice/transactions") {
            appKey?.let { header(APP_KEY_HEADER, it) }
            parameter("requestIds", requestIds)
        }.body()

    suspend fun getTransactionHistoryDetail(appKey: String?, transactionId: String): SDKBaseResponse =
        client.get("backoffice/transactions/$transactionId") {
            appKey?.let { header(APP_KEY_HEADER, it) }
        }.body()

    companion object {
        const val APP_KEY_HEADER = "X-App-Key"
    }
}
