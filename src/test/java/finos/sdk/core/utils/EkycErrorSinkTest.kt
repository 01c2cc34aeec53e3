/*
 * Tests EkycErrorSink, which enriches an error result with a step, a transaction id and a debug
 * id. It passes the result first to the global listener and then to the caller's callback. The
 * listener is global state, so it is cleared after each test, and the callback records its turn in
 * a list shared with the listeners. wrap builds a callback that fills in the step and id, and
 * reportThrowable hands its throwable on to the listener.
 */
package finos.sdk.core.utils

import finos.sdk.core.define.EKYCErrorEvent
import finos.sdk.core.define.EKYCErrorResult
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class EkycErrorSinkTest {
    /**
     * Shared by listener and callback so the order in which they fire can be checked.
     */
    private val order = mutableListOf<String>()
    private var delivered: EKYCErrorResult? = null
    private val callback: (EKYCErrorEvent, EKYCErrorResult) -> Unit = { _, error -> order += "callback"; delivered = error }

    @After
    fun tearDown() {
        EkycErrorSink.listener = null
    }

    @Test
    fun reportEnrichesLogsAndCallsListenerThenCallback() {
        EkycErrorSink.listener = { order += "listener" }
        val enriched = EkycErrorSink.report(
            EKYCErrorEvent.SDK_DETAIL, EKYCErrorResult.DEVICE_HOOKED, step = "ocr", transactionId = "tx", callback = callback
        )
        // The listener runs before the callback.
        assertEquals(listOf("listener", "callback"), order)
        // The callback receives the very object that report returns.
        assertSame(enriched, delivered)
        assertEquals("DEVICE_HOOKED", enriched.code)
        assertEquals("ocr", enriched.step)
        assertEquals("tx", enriched.transactionId)
        // Debug ids take the form EK-, digits, a dash and a counter, as debugIdsCountUp checks.
        assertTrue(enriched.debugId!!.matches(Regex("EK-\\d+-\\d+")))

        // An existing debug id is kept, and a throwing listener does not stop the callback.
        EkycErrorSink.listener = { error("listener fault") }
        // Passing the enriched result back in as the error is what lets its existing debug id be
        // kept.
        val again = EkycErrorSink.report(EKYCErrorEvent.SDK_DETAIL, enriched, callback = callback)
        assertEquals(enriched.debugId, again.debugId)
        assertEquals(listOf("listener", "callback", "callback"), order)
    }

    @Test
    fun wrapAndReportThrowableDeliverEnrichedErrors() {
        // The wrapped callback is invoked at once with a plain error and still delivers it with
        // the step and id filled in.
        EkycErrorSink.wrap(callback, step = "nfc", transactionId = "tx-2")(EKYCErrorEvent.SDK_DETAIL, EKYCErrorResult.ERROR_UNKNOWN)
        assertEquals("nfc", delivered!!.step)
        assertEquals("tx-2", delivered!!.transactionId)

        var thrown: Throwable? = null
        // The listener receives the same throwable instance given to reportThrowable.
        EkycErrorSink.listener = { thrown = it.throwable }
        val failure = RuntimeException("x")
        val result = EkycErrorSink.reportThrowable(failure, EKYCErrorEvent.SDK_DETAIL, EKYCErrorResult.SDK_TAMPERED)
        assertEquals("SDK_TAMPERED", result.code)
        assertSame(failure, thrown)
    }

    @Test
    fun debugIdsCountUp() {
        // The counter is global and keeps rising across tests, so only the step of one from one id
        // to the next is checked.
        val first = EkycErrorSink.nextDebugId().substringAfterLast('-').toInt()
        val second = EkycErrorSink.nextDebugId()
        assertTrue(second.startsWith("EK-"))
        assertEquals(first + 1, second.substringAfterLast('-').toInt())
    }
}
