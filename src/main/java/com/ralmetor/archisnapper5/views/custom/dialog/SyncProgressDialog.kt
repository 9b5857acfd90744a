/*
 * A ProgressDialog subclass that shows its own inflated sync layout, centered on screen, with
 * cancelling turned off. The layout is inflated once in init and set as the content there and
 * again after the base onCreate, so this layout is what the dialog ends up showing. When the
 * window is attached, the progress bar's drawable is tinted black. Calls to setMessage only write
 * a log line and never reach the screen.
 */
package com.ralmetor.archisnapper5.views.custom.dialog

import android.app.ProgressDialog
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.ProgressBar

import com.ralmetor.archisnapper5.R

import timber.log.Timber

/**
 * Is used for showing a general progress dialog.
 */
class SyncProgressDialog(context: Context) : ProgressDialog(context) {
    /**
     * Inflated once in init and reused by onCreate, so both setContentView calls install the same
     * view.
     */
    private val layout: View

    init {
        val layoutParams = this.window!!.attributes
        layoutParams.gravity = Gravity.CENTER
        this.window!!.attributes = layoutParams
        setTitle(null)
        setCancelable(false)
        // With cancelling disabled, no handler is registered for a cancel.
        setOnCancelListener(null)
        layout =
            LayoutInflater.from(context).inflate(R.layout.dialog_progress_sync, null)
        super.setContentView(layout)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Re-applied after super.onCreate so that this layout replaces any content the base
        // onCreate installs.
        super.setContentView(layout)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The check keeps this block from running if the inflated layout has no progress_bar.
        if (findViewById<ProgressBar>(R.id.progress_bar) != null) {
            val progressBar = findViewById<ProgressBar>(R.id.progress_bar)
            // mutate() gives this bar its own drawable state, so the tint does not spread to other
            // views sharing the same drawable.
            val drawable: Drawable? = progressBar.progressDrawable.mutate()
            // SRC_IN paints black wherever the drawable is opaque, keeping its shape and alpha.
            drawable?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
            findViewById<ProgressBar>(R.id.progress_bar).progressDrawable = drawable
        }
    }

    /**
     * Logs the message instead of passing it to the base class, so the dialog's text never
     * changes.
     */
    override fun setMessage(message: CharSequence?) {
        Timber.i("--- setMessage message: $message")
    }
}
