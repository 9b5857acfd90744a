/*
 * Holds texts, callbacks and flags set through chained setters, then build inflates
 * R.layout.custom_dialog through BaseDialog.getDialog and binds them to the title, body and three
 * button views. Settings take effect only when build runs, so they must be made before it. The
 * built Dialog is also kept, so dismissCustomDialog can close it later; called before build it
 * does nothing.
 */
package com.ralmetor.archisnapper5.utils.dialog

import android.app.Dialog
import android.content.Context
import android.widget.TextView
import androidx.annotation.ColorRes
import androidx.core.content.ContextCompat
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.show

/**
 * Builder for the message dialog with up to three buttons. Every setter returns this for chaining;
 * a button shows when it has a text (the first one always), a click runs its callback and closes
 * the dialog unless doNotDismissWhenClick was called.
 */
class DialogCustom : BaseDialog() {
    private var title: String? = null
    private var body: String? = null
    private var firstButtonText: String? = null
    private var secondButtonText: String? = null
    private var neutralButtonText: String? = null
    private var firstButtonCallback: (() -> Unit)? = null
    private var secondButtonCallback: (() -> Unit)? = null
    private var neutralButtonCallback: (() -> Unit)? = null
    @ColorRes private var firstButtonColor: Int? = null
    /**
     * Number of buttons allowed: 3 lets all show, twoButtons hides the neutral one and
     * onlyFirstButton hides both others; the first button is allowed at any count.
     */
    private var buttonsCount = 3
    private var isCancelable: Boolean = false
    private var dismissAfterClick: Boolean = true
    private var dialog: Dialog? = null

    fun title(title: String?) = apply { this.title = title }
    fun body(body: String?) = apply { this.body = body }
    fun firstButtonText(text: String?) = apply { firstButtonText = text }
    fun secondButtonText(text: String?) = apply { secondButtonText = text }
    fun neutralButtonText(text: String?) = apply { neutralButtonText = text }
    fun firstButtonCallback(call: () -> Unit) = apply { firstButtonCallback = call }
    fun secondButtonCallback(call: () -> Unit) = apply { secondButtonCallback = call }
    fun neutralButtonCallback(call: () -> Unit) = apply { neutralButtonCallback = call }
    fun setFirstButtonColor(@ColorRes color: Int) = apply { firstButtonColor = color }
    fun onlyFirstButton() = apply { buttonsCount = 1 }
    fun twoButtons() = apply { buttonsCount = 2 }
    fun isCancelable(cancelable: Boolean) = apply { isCancelable = cancelable }
    fun doNotDismissWhenClick() = apply { dismissAfterClick = false }

    fun dismissCustomDialog() {
        dialog?.dismiss()
    }

    fun build(activity: Context): Dialog {
        val dialog = getDialog(activityContext = activity, layoutResId = R.layout.custom_dialog, isCancelable = isCancelable)
        this.dialog = dialog
        // A null title or body hides its view rather than leaving an empty line; an empty string
        // still shows it.
        dialog.findViewById<TextView>(R.id.tv_title).apply { if (title == null) gone() else text = title }
        dialog.findViewById<TextView>(R.id.tv_body).apply { if (body == null) gone() else text = body }
        dialog.findViewById<TextView>(R.id.btn_first).setUp(dialog, firstButtonText, firstButtonCallback, true)
        // Applied after setUp so it overrides the layout's color; the value is a color resource
        // id, resolved against the given context.
        firstButtonColor?.let { dialog.findViewById<TextView>(R.id.btn_first).setTextColor(ContextCompat.getColor(activity, it)) }
        dialog.findViewById<TextView>(R.id.btn_second).setUp(dialog, secondButtonText, secondButtonCallback, buttonsCount >= 2)
        dialog.findViewById<TextView>(R.id.btn_neutral).setUp(dialog, neutralButtonText, neutralButtonCallback, buttonsCount >= 3)
        return dialog
    }

    private fun TextView.setUp(dialog: Dialog, label: String?, callback: (() -> Unit)?, allowed: Boolean) {
        // The first button is exempt from the null-label rule, so with no text it shows whatever
        // text the layout gives it. For example twoButtons with a neutral text still hides the
        // neutral button, because allowed is false for it.
        if (!allowed || (label == null && id != R.id.btn_first)) {
            gone()
            return
        }
        label?.let { text = it }
        show()
        // The callback runs before the dismiss. With doNotDismissWhenClick the dialog stays open,
        // and the caller closes it, for example through dismissCustomDialog.
        setOnClickListener {
            callback?.invoke()
            if (dismissAfterClick) dialog.dismiss()
        }
    }
}
