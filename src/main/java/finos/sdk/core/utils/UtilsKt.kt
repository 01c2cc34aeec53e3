/*
 * Kotlin extensions for reading a Parcelable Intent extra on any Android release, and for an
 * emptiness test where null, blank strings, empty collections or maps and numeric zero all count
 * as null.
 */
@file:JvmName("UtilsKt")

package finos.sdk.core.utils

import android.content.Intent
import android.os.Build
import android.os.Parcelable

inline fun <reified T : Parcelable> Intent.parcelable(key: String): T? = when {
    // Android 13 (API 33) and later take the type-checked overload; older releases fall back to
    // the deprecated untyped call.
    Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU -> getParcelableExtra(key, T::class.java)
    else -> @Suppress("DEPRECATION") getParcelableExtra(key)
}

/**
 * For example, 0, 0L, 0.0, a blank string and emptyList() all give true, while 0f, false and any
 * other type give false.
 */
fun Any?.isNull(): Boolean = when {
    this == null -> true
    this is Collection<*> -> isEmpty()
    this is String -> isBlank()
    this is Map<*, *> -> isEmpty()
    this is Int -> this == 0
    this is Long -> this == 0L
    this is Double -> this == 0.0
    else -> false
}

fun Any?.isNotNull(): Boolean = !this.isNull()
