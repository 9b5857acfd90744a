package com.ralmetor.archisnapper5.utils.extensions

import android.content.Context
import android.view.View
import androidx.annotation.ColorRes

// The plain-function forms of extensions in AndroidExtensions.kt and CommonExtensions.kt, as their
// callers write them; they share those extensions' JVM signatures, so they live in this file.

fun isNetworkAvailable(context: Context): Boolean = context.isNetworkAvailable()

fun dpToPx(view: View, dp: Float): Int = view.dpToPx(dp)

fun setVisibility(view: View, visible: Boolean) = view.setVisibility(visible)

fun gone(view: View) = view.gone()

fun visible(view: View) = view.visible()

fun getResourcesColor(context: Context, @ColorRes color: Int): Int = context.getResourcesColor(color)

fun isNullOrEmpty(value: String?): Boolean = value.isNullOrEmpty()

fun isNullOrEmpty(value: Collection<*>?): Boolean = value.isNullOrEmpty()
