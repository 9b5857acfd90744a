// Stand-in for the parts of Anko (org.jetbrains.anko) that this app calls. Anko isn't served by any
// registry; these few helpers are written from the app's calls and do the same work on plain Android APIs.
package org.jetbrains.anko

import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.TextView
import org.jetbrains.anko.internals.AnkoInternals

inline fun <reified T : Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
        AnkoInternals.internalStartActivity(this, T::class.java, params)

fun Context.runOnUiThread(f: Context.() -> Unit) {
    if (Looper.getMainLooper() == Looper.myLooper()) f() else Handler(Looper.getMainLooper()).post { f() }
}

/**
 * Reading gives currentTextColor here, while Anko's getter is deprecated at error level and
 * throws.
 */
var TextView.textColor: Int
    get() = currentTextColor
    set(value) = setTextColor(value)

@Suppress("DEPRECATION")
fun View.setBackgroundDrawable(drawable: Drawable?) = setBackground(drawable)

class AlertBuilder<out D : DialogInterface>(val ctx: Context) {
    private val builder = AlertDialog.Builder(ctx)

    fun setTitleAndMessage(title: CharSequence?, message: CharSequence) {
        if (title != null) builder.setTitle(title)
        builder.setMessage(message)
    }

    fun positiveButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setPositiveButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    fun negativeButton(buttonText: Int, onClicked: (dialog: DialogInterface) -> Unit) {
        builder.setNegativeButton(buttonText) { dialog, _ -> onClicked(dialog) }
    }

    // This returns the builder itself, while Anko's show returns the dialog it shows.
    fun show(): AlertBuilder<D> {
        builder.show()
        return this
    }
}

fun Context.alert(message: CharSequence, title: CharSequence? = null,
                  init: (AlertBuilder<DialogInterface>.() -> Unit)? = null): AlertBuilder<DialogInterface> =
        AlertBuilder<DialogInterface>(this).apply {
            setTitleAndMessage(title, message)
            init?.invoke(this)
        }
