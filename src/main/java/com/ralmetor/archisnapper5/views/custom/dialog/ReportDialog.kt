/*
 * Builds a dialog from the report layout with a fully transparent window background and hides its
 * layout_open frame, all inside the constructor.
 */
package com.ralmetor.archisnapper5.views.custom.dialog

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.ColorDrawable
import android.widget.FrameLayout

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.gone

class ReportDialog(context: Context, val items: Array<CharSequence>) {

    init {
        val openDialog = Dialog(context)

        if (openDialog.window != null)
            // A color of 0 is fully transparent, so only what the report layout itself draws is
            // visible around the content.
            openDialog.window!!.setBackgroundDrawable(ColorDrawable(0))

        openDialog.setContentView(R.layout.custom_dialog_report)

        val layoutOpen = openDialog.findViewById<FrameLayout>(R.id.layout_open)
        layoutOpen.gone()
    }

    fun setData(title: String, listener: () -> Unit) {
    }
}
