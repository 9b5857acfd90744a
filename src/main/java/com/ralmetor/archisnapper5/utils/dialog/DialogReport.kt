/*
 * Builds a dialog of report actions from settings chained on one instance. Each setter stores a
 * title, flag or callback and returns the same object, and build() reads that stored state to
 * inflate custom_dialog_report through getDialog. Every action row is first passed to gone(), and
 * only rows whose callback was supplied are passed to show() and wired by setCallback. Setters
 * must run before build(), because changes made afterwards do not reach a dialog that is already
 * built. The cancel row is always wired.
 */
package com.ralmetor.archisnapper5.utils.dialog

import android.app.Dialog
import android.content.Context
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.utils.extensions.gone
import com.ralmetor.archisnapper5.utils.extensions.show

class DialogReport: BaseDialog() {
    private var title: String? = null
    /**
     * Each nullable callback also decides whether its row appears: null leaves the row hidden, and
     * non-null shows it.
     */
    private var openCallback: (() -> Unit)? = null
    private var editOnlineCallback: (() -> Unit)? = null
    private var viewOnlineCallback: (() -> Unit)? = null
    private var cloneCallback: (() -> Unit)? = null
    private var cloneNewReportCallback: (() -> Unit)? = null
    private var signCallback: (() -> Unit)? = null
    private var showSignedCallback: (() -> Unit)? = null
    private var sendFromAppCallback: (() -> Unit)? = null
    private var deleteCallback: (() -> Unit)? = null
    private var uploadCallback: (() -> Unit)? = null
    /**
     * Passed to getDialog at build time. It defaults to false, so cancelable stays off unless
     * isCancelable(true) is called first.
     */
    private var isCancelable: Boolean = false
    /**
     * Read inside each click listener when the click happens, not when build() runs.
     */
    private var dismissAfterClick: Boolean = true

    /**
     * A null title leaves tv_title's text as the layout defines it, since buildDialog sets the
     * text only when the title is non-null.
     */
    fun title(title: String?): DialogReport {
        this.title = title
        return this
    }

    fun openReportCallback(call: () -> Unit): DialogReport {
        this.openCallback = call
        return this
    }

    fun editOnlineReportCallback(call: () -> Unit): DialogReport {
        this.editOnlineCallback = call
        return this
    }

    fun viewOnlineReportCallback(call: () -> Unit): DialogReport {
        this.viewOnlineCallback = call
        return this
    }

    /**
     * Calling any callback setter twice keeps only the last callback.
     */
    fun cloneCallback(call: () -> Unit): DialogReport {
        this.cloneCallback = call
        return this
    }

    fun cloneNewReportCallback(call: () -> Unit): DialogReport {
        this.cloneNewReportCallback = call
        return this
    }

    fun signReportCallback(call: () -> Unit): DialogReport {
        this.signCallback = call
        return this
    }

    fun showSignedReportCallback(call: () -> Unit): DialogReport {
        this.showSignedCallback = call
        return this
    }

    fun sendFromAppReportCallback(call: () -> Unit): DialogReport {
        this.sendFromAppCallback = call
        return this
    }

    fun deleteReportCallback(call: () -> Unit): DialogReport {
        this.deleteCallback = call
        return this
    }

    fun uploadReportCallback(call: () -> Unit): DialogReport {
        this.uploadCallback = call
        return this
    }

    fun isCancelable(cancelable: Boolean): DialogReport {
        this.isCancelable = cancelable
        return this
    }

    /**
     * There is no setter to turn dismissal back on for this instance.
     */
    fun doNotDismissWhenClick(): DialogReport {
        this.dismissAfterClick = false
        return this
    }

    /**
     * Each call builds a new Dialog from the current fields, so one configured DialogReport can
     * build several dialogs that share the same callbacks.
     */
    fun build(activity: Context): Dialog {
        return buildDialog(activity)
    }

    private fun buildDialog(activityContext: Context?): Dialog {
        val dialog = getDialog(
            activityContext = activityContext,
            layoutResId = R.layout.custom_dialog_report,
            isCancelable = isCancelable
        ).apply {
            // All options start hidden; only those with a callback are shown
            findViewById<FrameLayout>(R.id.layout_open).gone()
            findViewById<FrameLayout>(R.id.layout_edit_online).gone()
            findViewById<FrameLayout>(R.id.layout_view_online).gone()
            findViewById<FrameLayout>(R.id.layout_delete).gone()
            findViewById<FrameLayout>(R.id.layout_clone_report).gone()
            findViewById<FrameLayout>(R.id.layout_clone_new_report).gone()
            findViewById<FrameLayout>(R.id.layout_sign_report).gone()
            findViewById<FrameLayout>(R.id.layout_show_signed_version).gone()
            findViewById<FrameLayout>(R.id.layout_send_from_app).gone()
            findViewById<FrameLayout>(R.id.layout_upload).gone()

            title?.let {
                findViewById<TextView>(R.id.tv_title).text = it
            }

            // Inside apply, `this` is the Dialog, so setCallback gets the dialog it must dismiss,
            // while the FrameLayout row is the receiver.
            openCallback?.let {
                findViewById<FrameLayout>(R.id.layout_open).setCallback(it, this)
            }

            editOnlineCallback?.let {
                findViewById<FrameLayout>(R.id.layout_edit_online).setCallback(it, this)
            }

            viewOnlineCallback?.let {
                findViewById<FrameLayout>(R.id.layout_view_online).setCallback(it, this)
            }

            cloneCallback?.let {
                findViewById<FrameLayout>(R.id.layout_clone_report).setCallback(it, this)
            }

            cloneNewReportCallback?.let {
                findViewById<FrameLayout>(R.id.layout_clone_new_report).setCallback(it, this)
            }

            signCallback?.let {
                findViewById<FrameLayout>(R.id.layout_sign_report).setCallback(it, this)
            }

            showSignedCallback?.let {
                findViewById<FrameLayout>(R.id.layout_show_signed_version).setCallback(it, this)
            }

            sendFromAppCallback?.let {
                findViewById<FrameLayout>(R.id.layout_send_from_app).setCallback(it, this)
            }

            deleteCallback?.let {
                findViewById<FrameLayout>(R.id.layout_delete).setCallback(it, this)
            }

            uploadCallback?.let {
                findViewById<FrameLayout>(R.id.layout_upload).setCallback(it, this)
            }

            // Cancel runs no callback and does not check dismissAfterClick, so it dismisses even
            // after doNotDismissWhenClick().
            findViewById<FrameLayout>(R.id.layout_cancel).setOnClickListener {
                dismiss()
            }
        }

        return dialog
    }

    /**
     * Shows the row and sets its click listener, replacing any listener the row already had. The
     * callback runs before dismissal, so if the callback throws, dismiss is never reached.
     */
    private fun View.setCallback(
        callback: () -> Unit,
        dialog: Dialog
    ) {
        this.show()
        setOnClickListener {
            callback.invoke()
            // Because dismissAfterClick is read from this DialogReport on each click, calling
            // doNotDismissWhenClick() on the same instance after build() still stops the built
            // dialog from closing. Setting a new callback after build() does not do the same,
            // because the row captured the earlier one.
            if (dismissAfterClick) dialog.dismiss()
        }
    }
}
