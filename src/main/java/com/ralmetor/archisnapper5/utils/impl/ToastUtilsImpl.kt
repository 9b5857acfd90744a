/*
 * Shows short toasts while keeping at most one on screen. Each show call first cancels the toast
 * stored in the companion object, then creates, stores and shows a new one. Because that field
 * lives in the companion, the cancel works across every instance of this class.
 */
package com.ralmetor.archisnapper5.utils.impl

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes
import com.ralmetor.archisnapper5.utils.ToastUtils
import javax.inject.Inject

class ToastUtilsImpl @Inject constructor(val context: Context) : ToastUtils {

    override fun show(text: String?) {
        makeText(context, text ?: "").show()
    }

    override fun show(@StringRes resId: Int) {
        makeText(context, resId).show()
    }

    private fun makeText(context: Context, text: String): Toast {
        cancel()
        toast = Toast.makeText(context, text, duration)
        return toast!!
    }

    private fun makeText(context: Context, @StringRes resId: Int): Toast {
        cancel()
        toast = Toast.makeText(context, resId, duration)
        return toast!!
    }

    private fun cancel() {
        toast?.cancel()
    }

    companion object {
        private var toast: Toast? = null
        private val duration = Toast.LENGTH_SHORT
    }
}
