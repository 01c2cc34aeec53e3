/*
 * Pairs an untyped, nullable image with a title; both fields have defaults.
 */
package finos.sdk.core.model.response

data class SDKImageResultModel(
    val image: Any? = null,
    val title: String = "",
)
