package finos.sdk.obfuscated.core

import finos.sdk.core.result.SDKResult
import io.ktor.client.plugins.ClientRequestException
import io.ktor.client.plugins.ServerResponseException
import io.ktor.client.statement.bodyAsText
import kotlinx.coroutines.CancellationException

/**
 * PublishedApi lets public inline functions call this internal helper.
 */
@PublishedApi
internal suspend inline fun <T> safeApiCall(crossinline block: suspend () -> T): SDKResult<T> {
    return try {
        val result = block()
        SDKResult.Success(result)
    } catch (e: ClientRequestException) {
        // 4xx Client Errors
        val code = e.response.status.value
        // If the error body cannot be read, the status code is still returned with a null body.
        val errorBody = runCatching { e.response.bodyAsText() }.getOrNull()
        SDKResult.Error(code, errorBody)
    } catch (e: ServerResponseException) {
        // 5xx Server Errors
        val code = e.response.status.value
        val errorBody = runCatching { e.response.bodyAsText() }.getOrNull()
        SDKResult.Error(code, errorBody)
    } catch (e: CancellationException) {
        // A cancelled caller stays cancelled; it gets no result to act on.
        throw e
    } catch (e: Throwable) {
        // Network errors or other exceptions
        SDKResult.Exception(e.message, e)
    }
}
