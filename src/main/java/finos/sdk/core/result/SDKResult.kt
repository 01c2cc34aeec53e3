package finos.sdk.core.result

/** The outcome of a service call. */
sealed class SDKResult<out T> {
    data class Success<out T>(val result: T) : SDKResult<T>()

    /** The server answered with an HTTP error [code]; [errorBody] is its body when readable. */
    data class Error(val code: Int, val errorBody: String?) : SDKResult<Nothing>()

    /** The call failed before an answer came (network error or other exception). */
    data class Exception(val message: String?, val throwable: Throwable) : SDKResult<Nothing>()
}
