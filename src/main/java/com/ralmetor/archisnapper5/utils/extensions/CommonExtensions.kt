/*
 * Small stateless helpers used across the app: null-or-empty checks for collections, arrays,
 * strings and maps, date formatting, view visibility shortcuts, color lookup, null-tolerant hash
 * codes and a delayed callback. The functions do not depend on each other, except that
 * dateToString takes DATE_DEFAULT_PATTERN as its default.
 */
package com.ralmetor.archisnapper5.utils.extensions

import android.content.Context
import android.os.Handler
import android.view.View
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Abbreviated month, day and year, then a 12-hour hour and minute with an AM/PM marker.
 */
const val DATE_DEFAULT_PATTERN: String = "MMM dd, yyyy, hh:mm aaa"

const val SERVER_INPUT_PATTERN: String = "yyyy-MM-dd'T'HH:mm:ssZ"

fun Collection<*>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun Array<*>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun String?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

fun Map<*, *>?.isNullOrEmpty(): Boolean = this == null || this.isEmpty()

/**
 * Locale.ENGLISH keeps month names and AM/PM independent of the device language, and a null date
 * gives an empty string.
 */
fun Date?.dateToString(pattern: String = DATE_DEFAULT_PATTERN): String = this?.let { SimpleDateFormat(pattern, Locale.ENGLISH).format(it) } ?: ""

fun View.gone() {
    visibility = View.GONE
}

fun View.visible() {
    visibility = View.VISIBLE
}

fun View.show() {
    visibility = View.VISIBLE
}

fun View.hide() {
    visibility = View.GONE
}

fun View.invisible() {
    visibility = View.INVISIBLE
}

/**
 * false maps to GONE, not INVISIBLE, so the view also gives up its layout space.
 */
fun View.setVisibility(visible: Boolean) {
    this.visibility = if (visible) View.VISIBLE else View.GONE
}

fun Context.getResourcesColor(@ColorRes color: Int): Int {
    return ContextCompat.getColor(this, color)
}

/**
 * Hashes the value's text form, so equal values give equal hashes and null gives 0.
 */
fun Long?.getHashCode() = this?.toString()?.hashCode() ?: 0

fun Double?.getHashCode() = this?.toString()?.hashCode() ?: 0

fun Boolean?.getHashCode() = this?.toString()?.hashCode() ?: 0

/**
 * Handler() binds to the calling thread's Looper, so call this from a thread that has one,
 * normally the main thread. dur is in milliseconds.
 */
fun postDelayed(dur: Long = 100L, onPost: () -> Unit) {
    Handler().postDelayed(onPost, dur)
}
