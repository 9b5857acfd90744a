/*
 * Builds a plain Dialog from a layout resource with the given cancelability and a transparent
 * window background, so only the layout's own shapes show. getDialog never shows the dialog; the
 * caller finds views in it and calls show. Being open, the class can be extended to reuse this
 * setup.
 */
package com.ralmetor.archisnapper5.utils.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable

/**
 * Base dialog helper for creating Dialogs.
 */
open class BaseDialog {

    /**
     * Gets [Dialog].
     */
    fun getDialog(activityContext: Context?, layoutResId: Int, isCancelable: Boolean): Dialog {
        val dialog = Dialog(activityContext)
        dialog.setContentView(layoutResId)
        dialog.setCancelable(isCancelable)
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
        return dialog
    }

}
