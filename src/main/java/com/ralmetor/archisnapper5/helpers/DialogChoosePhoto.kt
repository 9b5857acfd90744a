/*
 * Shows a cancelable photo-source dialog with three tappable frames: library, camera and cancel.
 * Each of the first two dismisses the dialog before running its callback, so the callback starts
 * with the dialog already closing. Cancel, a tap outside or the back key only dismiss it, and no
 * callback runs.
 */
package com.ralmetor.archisnapper5.helpers

import android.app.Dialog
import android.content.Context
import android.widget.FrameLayout
import com.ralmetor.archisnapper5.R

class DialogChoosePhoto {
    fun create(context: Context, listenerLibrary: () -> Unit, listenerCamera: () -> Unit) {
        val dialog = Dialog(context)
        // The transparent background lets the layout's own shape show instead of the default
        // window frame.
        if (dialog.window != null) {
            dialog.window?.setBackgroundDrawableResource(R.color.color_transparent)
        }
        dialog.setContentView(R.layout.dialog_chat_photo)
        val frameChooseFromLibrary: FrameLayout =
                dialog.findViewById(R.id.button_choose_from_library_dialog_new_photo)
        frameChooseFromLibrary.setOnClickListener {
            dialog.dismiss()
            listenerLibrary()
        }

        val frameTakeMultipleShots: FrameLayout =
                dialog.findViewById(R.id.button_take_multiple_photo_dialog_new_photo)
        frameTakeMultipleShots.setOnClickListener {
            dialog.dismiss()
            listenerCamera()
        }

        val frameCancel: FrameLayout = dialog.findViewById(R.id.button_cancel_dialog_new_photo)
        frameCancel.setOnClickListener { dialog.dismiss() }
        dialog.setCancelable(true)
        dialog.show()
    }
}
