/*
 * Tests SDKBaseViewModel under Robolectric: keyed coroutine jobs that replace, join, cancel and
 * clear, routing of uncaught errors, and delivery of callbacks and LiveData updates on the main
 * looper. Work runs off the test thread, so the helpers idle the main looper by hand and poll with
 * a time limit. tearDown clears the store and the global EkycErrorSink listener so no state leaks
 * into the next test.
 */
package finos.sdk.core.base

import android.os.Looper
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStore
import finos.sdk.core.define.EKYCErrorEvent
import finos.sdk.core.define.EKYCErrorResult
import finos.sdk.core.define.EKYCEvent
import finos.sdk.core.model.response.CheckC06Response
import finos.sdk.core.model.response.CheckFaceResponse
import finos.sdk.core.model.response.CheckLivenessResponse
import finos.sdk.core.model.response.CheckOcrResponse
import finos.sdk.core.model.response.SDKEkycResult
import finos.sdk.core.utils.EkycErrorSink
import java.util.Collections
import java.util.concurrent.CompletableFuture
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.delay
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SDKBaseViewModelTest {
    private val store = ViewModelStore()
    private val vm = ViewModelProvider(store, ViewModelProvider.NewInstanceFactory())[SDKBaseViewModel::class.java]
    private val events = Collections.synchronizedList(mutableListOf<String>())

    @After
    fun tearDown() {
        store.clear()
        EkycErrorSink.listener = null
    }

    private fun isMain() = Looper.myLooper() == Looper.getMainLooper()

    /**
     * Idles the main looper and sleeps 5 ms until the condition holds or 10_000 ms pass, then
     * asserts it, so a timeout fails the test instead of hanging it.
     */
    private fun waitUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 10_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(5)
        }
        assertTrue(condition())
    }

    /**
     * Runs the block on a pool thread and waits by idling the main looper, since work the block
     * posts to main runs only when the looper is idled.
     */
    private fun <T> onBackground(block: suspend () -> T): T {
        val future = CompletableFuture.supplyAsync { runBlocking { block() } }
        waitUntil { future.isDone }
        return future.get()
    }

    /**
     * Runs for a minute unless cancelled; the finally block delays 100 ms under NonCancellable, so
     * the stopped event lands after cancellation and shows whether a later step waited for it.
     */
    private fun launchLong(key: String, name: String) = vm.launchOnViewModelScope(key) {
        try {
            events += "$name started"
            delay(60_000)
        } finally {
            withContext(NonCancellable) { delay(100); events += "$name stopped" }
        }
    }

    @Test
    fun sameKeyCancelsThePreviousJobAndJoinWaitsForIt() {
        launchLong("k", "first")
        waitUntil { "first started" in events }
        // With joinPreviousBeforeStart the second job waits for the first to finish its cleanup,
        // so second ran follows first stopped.
        vm.launchOnViewModelScope("k", joinPreviousBeforeStart = true) { events += "second ran" }
        waitUntil { "second ran" in events }
        assertEquals(listOf("first started", "first stopped", "second ran"), events)
    }

    @Test
    fun runningJobsAreTrackedCancelledAndClearedWithTheViewModel() {
        launchLong("a", "a")
        launchLong("b", "b")
        waitUntil { events.size == 2 }
        assertTrue(vm.isRunningJob("a"))
        vm.cancelJob("a")
        // isRunningJob turns false at once on cancelJob, before the cleanup in finally has logged
        // its stop.
        assertFalse(vm.isRunningJob("a"))
        waitUntil { "a stopped" in events }
        assertTrue(vm.isRunningJob("b"))
        // Clearing the store clears the view model, which cancels the job still tracked under b.
        store.clear()
        waitUntil { "b stopped" in events }
        assertFalse(vm.isRunningJob("b"))
    }

    @Test
    fun uncaughtErrorGoesToOnUncaughtOnMainOrElseToTheSink() {
        val failure = IllegalStateException("boom")
        var caught: Pair<Throwable, Boolean>? = null
        vm.launchOnViewModelScope("ocr", onUncaught = { caught = it to isMain() }) { throw failure }
        waitUntil { caught != null }
        assertEquals(failure to true, caught)

        var logged: EkycErrorSink.ErrorLog? = null
        EkycErrorSink.listener = { logged = it }
        // Without onUncaught the error goes to EkycErrorSink as ERROR_UNKNOWN, with the job key as
        // its step and the original throwable kept.
        vm.launchOnViewModelScope("nfc") { throw failure }
        waitUntil { logged != null }
        val log = logged!!
        assertEquals("nfc", log.error.step)
        assertEquals(EKYCErrorResult.ERROR_UNKNOWN.code, log.error.code)
        assertSame(failure, log.throwable)
    }

    @Test
    fun callbackSuccessOnMainPutsEachDataTypeInItsField() {
        // Calls callbackSuccessOnMain from a pool thread and returns the SDKEkycResult the
        // callback got on main, after checking that the event is OCR.
        fun deliver(data: Any?): SDKEkycResult? = onBackground {
            var got: SDKEkycResult? = null
            vm.callbackSuccessOnMain({ event, result ->
                assertTrue(isMain()); assertEquals(EKYCEvent.OCR, event); got = result
            }, EKYCEvent.OCR, data)
            got
        }
        val c06 = CheckC06Response("success", "c", true)
        val face = CheckFaceResponse("success", "f", CheckFaceResponse.FaceCheckResult("yes"))
        val ocr = CheckOcrResponse("success", "o")
        val liveness = CheckLivenessResponse("success")
        // A String lands in nfcResponse and each response type in its own field, a mapped
        // SDKEkycResult yields a face mapping, and an Int leaves the result null.
        assertEquals("chip", deliver("chip")!!.nfcResponse)
        assertSame(c06, deliver(c06)!!.checkC06Response)
        assertSame(face, deliver(face)!!.checkFaceResponse)
        assertSame(ocr, deliver(ocr)!!.ocrResponse)
        assertSame(liveness, deliver(liveness)!!.checkLivenessResponse)
        assertNotNull(deliver(SDKEkycResult(useMapping = true, checkFaceResponse = face))!!.mappedFaceHypervergeResponse)
        assertNull(deliver(42))
    }

    @Test
    fun callbackErrorOnMainAndSafeUpdateFromAnyThread() {
        val delivered = onBackground {
            var got: Triple<EKYCErrorEvent, EKYCErrorResult, Boolean>? = null
            vm.callbackErrorOnMain({ e, r -> got = Triple(e, r, isMain()) }, EKYCErrorEvent.SDK_DETAIL, EKYCErrorResult.SDK_TAMPERED)
            got
        }
        assertEquals(Triple(EKYCErrorEvent.SDK_DETAIL, EKYCErrorResult.SDK_TAMPERED, true), delivered)

        val live = MutableLiveData<Int>()
        with(vm) { live.safeUpdate(1) }
        assertEquals(1, live.value)
        // From a pool thread safeUpdate posts the value, so it shows only after the main looper is
        // idled; on main it is set at once.
        CompletableFuture.runAsync { with(vm) { live.safeUpdate(2) } }.get()
        assertEquals(1, live.value)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(2, live.value)
    }
}
