/*
 * Does the same comment editing as the AlertDialog version, but in a view-based DialogFragment
 * with its own layout and three clickable frames for save, remove and cancel. onCreate opens a
 * Realm, remembers it in lookupRealm, and loads the picture and its old comment. onViewCreated
 * prefills the field and wires the buttons. Saving runs one transaction that also marks the
 * checklist item and visit as not uploaded, then dismisses, and dismissal asks a known host
 * activity to refresh its list. The Realm is closed and released in onDestroy.
 */
package com.ralmetor.archisnapper5.views.fragment

import android.content.DialogInterface
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatEditText
import androidx.fragment.app.DialogFragment

import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import com.ralmetor.archisnapper5.views.activities.InternalPicturesListActivity
import com.ralmetor.archisnapper5.views.activities.RemarkEditActivity

import io.realm.Realm

import java.util.Date

/**
 * A simple dialog fragment to add/update a comment for a picture
 *
 * Use the [PhotoCommentDialogFragmentV2.newInstance] factory method to
 * create an instance of this fragment.
 */

class PhotoCommentDialogFragmentV2 : DialogFragment() {

    private var pictureUuid: String? = null
    private var checkListPicture: ChecklistPicture? = null
    private var pictureOldComment: String? = null
    /**
     * Nullable so onDestroy can close it and drop the reference; the picture found through it is
     * used until then.
     */
    private var lookupRealm: Realm? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.apply { pictureUuid = getString(PICTURE_UUID_EXTRA) }
        // also() records the opened instance in lookupRealm in the same chain that runs the query;
        // findFirst yields null when no uuid matches.
        checkListPicture =
            Realm.getDefaultInstance().also { lookupRealm = it }.where(ChecklistPicture::class.java).equalTo("uuid", pictureUuid)
                .findFirst()
        checkListPicture?.let { pictureOldComment = it.comment }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_picture_comment_v2, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Prefills the field with the old comment and places the cursor after it.
        pictureOldComment?.let {
            requireView().findViewById<AppCompatEditText>(R.id.edit_text_comment).setText(it)
            requireView().findViewById<AppCompatEditText>(R.id.edit_text_comment).setSelection(it.length)
        }

        view.findViewById<FrameLayout>(R.id.button_save).setOnClickListener {
            saveComment(requireView().findViewById<AppCompatEditText>(R.id.edit_text_comment).text.toString())
        }

        // Calls saveComment with no argument, so its default empty string clears the comment.
        view.findViewById<FrameLayout>(R.id.button_remove).setOnClickListener {
            saveComment()
        }

        view.findViewById<FrameLayout>(R.id.button_cancel).setOnClickListener {
            dismiss()
        }

        // Focusing the field together with SOFT_INPUT_STATE_VISIBLE makes the keyboard open ready
        // to type into it.
        requireView().findViewById<AppCompatEditText>(R.id.edit_text_comment)?.requestFocus()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        dialog?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        // A transparent window lets the layout's own background shape be the dialog's visible
        // edge.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
    }

    override fun onDestroy() {
        super.onDestroy()
        lookupRealm?.close()
        lookupRealm = null
    }

    /**
     * Unlike the AlertDialog version, this dismisses itself at the end, even when no picture was
     * found and nothing was written.
     */
    private fun saveComment(comment: String? = "") {
        checkListPicture?.apply {

            val realm = Realm.getDefaultInstance()
            realm.beginTransaction()
            this.comment = comment
            this.isUploaded = false
            this.updatedAt = Date()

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

            // The picture is written last, then the transaction is committed and this extra
            // instance is closed; lookupRealm stays open.
            realm.insertOrUpdate(this)
            realm.commitTransaction()
            realm.close()
        }
        dismiss()
    }

    /**
     * Called for save, remove and cancel alike, so the host activity refreshes its list after
     * every close.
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
        private const val PICTURE_UUID_EXTRA = "picture_uuid_extra"

        /**
         * Use this factory method to create a new instance of
         * this fragment using the provided parameters.
         * @return A new instance of fragment PhotoCommentDialogFragmentV2.
         */
        @JvmStatic
        fun newInstance(pictureUuid: String): PhotoCommentDialogFragmentV2 {
            val v2Fragment = PhotoCommentDialogFragmentV2()

            val args = Bundle()
            args.putString(PICTURE_UUID_EXTRA, pictureUuid)
            v2Fragment.arguments = args

            return v2Fragment
        }
    }
}
