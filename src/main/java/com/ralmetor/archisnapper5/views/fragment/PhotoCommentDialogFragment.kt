/*
 * A dialog fragment for editing, saving or clearing the comment of one ChecklistPicture, looked up
 * by uuid in Realm. onCreate opens a Realm that stays open until onDestroy, loads the picture, and
 * keeps its current comment. onCreateDialog fills the input with that comment. The fragment itself
 * handles all three buttons. Saving writes the comment in a single transaction and marks the
 * picture, its checklist item and that item's visit as not uploaded. On dismissal, the hosting
 * activity is asked to refresh its picture list if it is one of the two known screens.
 */
package com.ralmetor.archisnapper5.views.fragment

import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.EditText

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment

import com.google.firebase.crashlytics.internal.common.CommonUtils
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import com.ralmetor.archisnapper5.views.activities.InternalPicturesListActivity
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity

import io.realm.Realm

import java.util.Date

/**
 * A simple dialog fragment to add/update a comment for a picture
 *
 * Use the [PhotoCommentDialogFragment.newInstance] factory method to
 * create an instance of this fragment.
 */

class PhotoCommentDialogFragment : DialogFragment(), DialogInterface.OnClickListener {

    /**
     * Set in onCreateDialog and read in onClick, so clicks cannot arrive before it is assigned.
     */
    private lateinit var inputField: EditText

    private var pictureUuid: String? = null
    private var checkListPicture: ChecklistPicture? = null
    private var pictureOldComment: String? = null
    /**
     * Holds the managed picture returned by the query, so it is kept open for the fragment's whole
     * lifetime and closed in onDestroy.
     */
    private lateinit var lookupRealm: Realm

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply { pictureUuid = getString(PICTURE_UUID_EXTRA) }
        lookupRealm = Realm.getDefaultInstance()
        // findFirst returns null when no picture has this uuid; in that case the dialog starts
        // empty and saving changes nothing.
        checkListPicture =
            lookupRealm.where(ChecklistPicture::class.java).equalTo("uuid", pictureUuid)
                .findFirst()
        checkListPicture?.let { pictureOldComment = it.comment }
    }

    override fun onDestroy() {
        super.onDestroy()
        lookupRealm.close()
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val context = activity as Context
        val alertDialogBuilder = AlertDialog.Builder(context)
        alertDialogBuilder.setTitle(R.string.comment)
        alertDialogBuilder.setMessage(getString(R.string.you_can_add_comment_to_the_image_below))
        // The builder and the DialogFragment are both made non-cancelable, so back presses and
        // outside taps do not close the dialog; only the buttons do.
        alertDialogBuilder.setCancelable(false)
        isCancelable = false
        alertDialogBuilder.setPositiveButton(R.string.save, this)
        alertDialogBuilder.setNegativeButton(R.string.cancel, this)
        alertDialogBuilder.setNeutralButton(getString(R.string.remove_comment), this)
        val view: View = LayoutInflater
            .from(context)
            .inflate(R.layout.fragment_picture_comment, null, false)
        inputField = view.findViewById(R.id.etInputField)

        pictureOldComment?.let {
            inputField.setText(it)
            // Puts the cursor after the existing text so typing appends to it.
            inputField.setSelection(it.length)
        }
        alertDialogBuilder.setView(view)
        return alertDialogBuilder.create()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Asks for the soft keyboard to be shown as soon as the dialog window appears.
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
    }

    /**
     * The default empty string is what the remove button stores: the comment is cleared to "", not
     * set to null.
     */
    private fun saveComment(comment: String? = "") {
        checkListPicture?.apply {

            val realm = Realm.getDefaultInstance()
            // Realm only allows changes to managed objects inside a write transaction, so the
            // transaction is opened before any field is assigned.
            realm.beginTransaction()
            this.comment = comment
            this.isUploaded = false
            this.updatedAt = Date()

            // The parent item and visit are also marked not uploaded. updatedAt is stamped on the
            // picture and the item, but not on the visit.
            val checklistItem = this.checklistItem
            checklistItem?.run {
                this.isUploaded = false
                this.updatedAt = Date()
                realm.insertOrUpdate(this)

                val visit = this.visit
                visit?.apply {
                    this.isUploaded = false
                    realm.insertOrUpdate(this)
                }
            }

            realm.insertOrUpdate(this)
            realm.commitTransaction()
            realm.close()
        }
    }

    /**
     * AlertDialog buttons close the dialog on their own after this returns, so save and remove
     * need no explicit dismiss.
     */
    override fun onClick(dialog: DialogInterface, which: Int) {
        when (which) {
            Dialog.BUTTON_POSITIVE -> saveComment(inputField.text.toString())
            Dialog.BUTTON_NEGATIVE -> dismiss()
            Dialog.BUTTON_NEUTRAL -> saveComment()
        }
        // Runs after any of the three buttons, so the keyboard is closed whatever the choice.
        CommonUtils.hideKeyboard(context, inputField)
    }

    /**
     * Runs on every dismissal, including cancel, so the host list is refreshed even when nothing
     * was saved.
     */
    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        val activity = activity
        if (activity is InternalPicturesListActivity) {
            activity.updateInternalPicturesList()
        } else if (activity is RemarkEditActivity) {
            activity.updatePictureList()
        }
    }

    companion object {
        const val FRAGMENT_TAG = "PhotoCommentDialogFragment"

        /**
         * Argument key shared by newInstance and onCreate.
         */
        private const val PICTURE_UUID_EXTRA = "picture_uuid_extra"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment PhotoCommentDialogFragment.
         */
        @JvmStatic
        fun newInstance(pictureUuid: String): PhotoCommentDialogFragment {
            val fragment = PhotoCommentDialogFragment()

            val args = Bundle()
            args.putString(PICTURE_UUID_EXTRA, pictureUuid)
            fragment.arguments = args

            return fragment
        }
    }
}
