/*
 * Transaction history records and the list answer that wraps them.
 */
package finos.sdk.core.model.response

import kotlinx.serialization.Serializable

/** One recorded call of an eKYC transaction. */
@Serializable
data class SDKTransactionResponse(
    val transactionId: String? = null,
    val requestId: String? = null,
    val step: String? = null,
    val status: String? = null,
    val createdAt: Long? = null
)

/**
 * A missing data key decodes to an empty list, not null.
 */
@Serializable
data class SDKListTransactionResponse(
    val status: String? = null,
    val data: List<SDKTransactionResponse> = emptyList()
)
