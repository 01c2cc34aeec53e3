package finos.sdk.core.model.request

import kotlinx.serialization.Serializable

/** Asks the C06 registry about an identity number. */
@Serializable
data class CheckC06Request(
    val idNumber: String
)
