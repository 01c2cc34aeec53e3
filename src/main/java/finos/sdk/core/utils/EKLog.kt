/*
 * Thin wrappers that pass tag, message and optional throwable straight to android.util.Log at
 * debug, warning and error level.
 */
package finos.sdk.core.utils

import android.util.Log

/** SDK logging over [android.util.Log]. */
object EKLog {
    fun d(tag: String, message: String) {
        Log.d(tag, message)
    }

    fun w(tag: String, message: String, throwable: Throwable? = null) {
        Log.w(tag, message, throwable)
    }

    fun e(tag: String, message: String, throwable: Throwable? = null) {
        Log.e(tag, message, throwable)
    }
}
