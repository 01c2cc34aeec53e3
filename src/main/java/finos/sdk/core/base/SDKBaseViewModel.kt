package finos.sdk.core.base

import android.os.Looper
import androidx.annotation.Keep
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import finos.sdk.core.define.EKYCErrorEvent
import finos.sdk.core.define.EKYCErrorResult
import finos.sdk.core.define.EKYCEvent
import finos.sdk.core.model.response.CheckC06Response
import finos.sdk.core.model.response.CheckFaceResponse
import finos.sdk.core.model.response.CheckLivenessResponse
import finos.sdk.core.model.response.CheckOcrResponse
import finos.sdk.core.model.response.SDKEkycResult
import finos.sdk.core.utils.EkycErrorSink
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.currentCoroutineContext
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@Keep
open class SDKBaseViewModel : ViewModel() {

    private val jobMap = mutableMapOf<String, Job>()

    /**
     * Update LiveData from bất kỳ thread (kể cả callback SDK không biết là ở thread nào).
     * Nếu đang ở **main thread** → dùng `setValue` (sync); còn lại → `postValue` (queue).
     */
    fun <T> MutableLiveData<T>.safeUpdate(value: T) {
        // setValue may only be called on the main thread. postValue delivers later, and if it is
        // posted several times before delivery, only the last value arrives.
        if (Looper.myLooper() == Looper.getMainLooper()) setValue(value) else postValue(value)
    }

    suspend fun callbackSuccessOnMain(
        callbackSuccess: (EKYCEvent, SDKEkycResult?) -> Unit,
        event: EKYCEvent,
        data: Any? = null,
    ) {
        // Any other data type, or null, gives the callback a null result.
        val result = when (data) {
            is String ->
                SDKEkycResult(nfcResponse = data)

            is CheckC06Response ->
                SDKEkycResult(checkC06Response = data)

            is CheckFaceResponse ->
                SDKEkycResult(checkFaceResponse = data)

            is CheckOcrResponse ->
                SDKEkycResult(ocrResponse = data)

            is CheckLivenessResponse ->
                SDKEkycResult(checkLivenessResponse = data)

            is SDKEkycResult -> data

            else -> null
        }

        // The callback always runs on the main thread, and the caller suspends until it returns.
        withContext(Dispatchers.Main) {
            callbackSuccess.invoke(event, result?.mappingToResult())
        }
    }

    suspend fun callbackErrorOnMain(
        callbackError: (EKYCErrorEvent, EKYCErrorResult) -> Unit,
        event: EKYCErrorEvent,
        result: EKYCErrorResult
    ) {
        withContext(Dispatchers.Main) {
            callbackError.invoke(event, result)
        }
    }

    /**
     * Launch a coroutine on the ViewModel's scope using [Dispatchers.IO] by default.
     *
     * @param key Pass a unique value if you expect only one job of the same key is running.
     *   Defaults to the [toString] of the ViewModel scope's coroutine context (the same for every call
     *   on this ViewModel), meaning the previous job with the same default key is cancelled first.
     * @param joinPreviousBeforeStart If true, the previous job with [key] is cancelled and the new one
     *   waits for it to *finish* before starting. If false (default), the previous job is cancelled
     *   and not awaited.
     * @param onUncaught Called on the [Dispatchers.Main] thread when an uncaught [Throwable] escapes
     *   [block]; if null, the error is reported via [EkycErrorSink]. [CancellationException] is never routed here.
     * @param block The coroutine body to execute.
     */
    fun launchOnViewModelScope(
        key: String = viewModelScope.coroutineContext.toString(),
        context: CoroutineContext = Dispatchers.IO,
        joinPreviousBeforeStart: Boolean = false,
        onUncaught: ((Throwable) -> Unit)? = null,
        block: suspend () -> Unit
    ) {
        val previous = jobMap[key]
        // Always cancel the previous job — joinPreviousBeforeStart only controls
        // whether the new job waits for the previous cleanup to finish before starting.
        previous?.cancel()

        // SupervisorJob: a failure in this child must NOT propagate up and cancel
        // viewModelScope itself. onUncaught (default: EkycErrorSink) handles the failure locally.
        val job = SupervisorJob()
        // Replaces any earlier entry for this key. Entries stay after their job finishes, so
        // callers must check isActive rather than presence.
        jobMap[key] = job

        viewModelScope.launch(context + job) {
            try {
                if (joinPreviousBeforeStart) {
                    // NonCancellable: prevent this await from being interrupted
                    // by an external cancellation mid-join.
                    withContext(NonCancellable) {
                        previous?.join()
                    }
                    // The join above ignores cancellation, so a newer launch with the same key may
                    // have cancelled this job meanwhile; stop here instead of running block.
                    currentCoroutineContext().ensureActive()
                }
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: Throwable) {
                withContext(Dispatchers.Main) {
                    if (onUncaught != null) onUncaught(e)
                    else EkycErrorSink.report(
                        event = EKYCErrorEvent.SDK_DETAIL,
                        error = EKYCErrorResult.ERROR_UNKNOWN,
                        step = key,
                        throwable = e
                    )
                }
            }
        }
        // Let the job finish together with its child so isActive reflects the launched work.
        job.complete()
    }

    fun cancelJob(key: String) {
        jobMap[key]?.cancel()
        // After this, isRunningJob(key) returns false even if the cancelled coroutine is still
        // unwinding.
        jobMap.remove(key)
    }

    fun isRunningJob(key: String): Boolean {
        jobMap[key]?.let {
            // Because complete() was called right after launch, the job stays active until its
            // child coroutine finishes or is cancelled.
            return it.isActive
        }
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Cancels every tracked job and empties the map.
        cancelAllJobs()
    }

    private fun cancelAllJobs() {
        jobMap.values.forEach { it.cancel() }
        jobMap.clear()
    }
}
