package finos.sdk.core.utils

import finos.sdk.core.define.EKYCErrorEvent
import finos.sdk.core.define.EKYCErrorResult
import java.util.concurrent.atomic.AtomicInteger

/**
 * Process-wide singleton, so listener and the debug-id counter are shared by all callers and
 * threads.
 */
object EkycErrorSink {
    data class ErrorLog(
        val event: EKYCErrorEvent,
        val error: EKYCErrorResult,
        val throwable: Throwable? = null
    )

    /**
     * Optional integration seam for partner apps. Null by default.
     * Called on the reporting thread; exceptions it throws are caught and logged.
     */
    @Volatile
    var listener: ((ErrorLog) -> Unit)? = null

    private val requestCounter = AtomicInteger(0)

    private fun log(event: EKYCErrorEvent, error: EKYCErrorResult, throwable: Throwable?) {
        val line = buildString {
            append("event=").append(event)
            append(" code=").append(error.code)
            error.step?.let { append(" step=").append(it) }
            // Only the exception class name is logged, never its message.
            throwable?.let { append(" exception=").append(it.javaClass.simpleName) }
        }
        EKLog.e(TAG, line)

        // Listener failures are caught here so a faulty listener cannot stop error reporting.
        runCatching { listener?.invoke(ErrorLog(event, error, throwable)) }
            .onFailure { EKLog.w(TAG, "error listener threw: ${it.javaClass.simpleName}") }
    }

    /** Person-free correlation id, format `EK-<epoch ms>-<seq>`. */
    fun nextDebugId(): String {
        // The sequence starts at 1 and goes up by one per call, so the third id ends in -3. Past
        // Int.MAX_VALUE it wraps to negative.
        return "EK-${System.currentTimeMillis()}-${requestCounter.incrementAndGet()}"
    }

    /**
     * Reports an error: emits a standardized error log and then dispatches the (enriched) error to
     * [callback].
     */
    fun report(
        event: EKYCErrorEvent,
        error: EKYCErrorResult,
        step: String? = null,
        transactionId: String? = null,
        throwable: Throwable? = null,
        callback: ((EKYCErrorEvent, EKYCErrorResult) -> Unit)? = null
    ): EKYCErrorResult {
        // An existing debugId is kept, so an error that is reported again, for example through
        // wrap, keeps one id across log lines.
        val debugId = error.debugId ?: nextDebugId()
        val enriched = error.withContext(
            transactionId = transactionId,
            step = step,
            debugId = debugId
        )
        log(event, enriched, throwable)
        // The callback runs after logging. Unlike listener, anything it throws reaches the caller
        // of report.
        callback?.invoke(event, enriched)
        return enriched
    }

    /**
     * Wraps [callback]: every error is logged and enriched with [step] and [transactionId] before
     * being delivered to the original [callback].
     */
    fun wrap(
        callback: (EKYCErrorEvent, EKYCErrorResult) -> Unit,
        step: String? = null,
        transactionId: String? = null
    ): (EKYCErrorEvent, EKYCErrorResult) -> Unit = { event, error ->
        report(event, error, step = step, transactionId = transactionId, callback = callback)
    }

    /** Logs a thrown exception that is about to be converted to an error result. */
    fun reportThrowable(
        throwable: Throwable,
        event: EKYCErrorEvent,
        fallback: EKYCErrorResult,
        step: String? = null,
        transactionId: String? = null,
        callback: ((EKYCErrorEvent, EKYCErrorResult) -> Unit)? = null
    ): EKYCErrorResult {
        // The caller's fallback becomes the reported result. The throwable only reaches the log
        // line and the listener.
        return report(
            event = event,
            error = fallback,
            step = step,
            transactionId = transactionId,
            throwable = throwable,
            callback = callback
        )
    }

    private const val TAG = "EkycErrorSink"
}
