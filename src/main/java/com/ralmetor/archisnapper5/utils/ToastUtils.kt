package com.ralmetor.archisnapper5.utils

/**
 * Interface to show toast.
 */

interface ToastUtils {

    fun show(resId: Int)

    fun show(text: String?)
}
