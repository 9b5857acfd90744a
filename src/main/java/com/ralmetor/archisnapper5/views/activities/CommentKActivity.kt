/*
 * Edits the comment of a stored ChecklistPicture found by the "checklist_picture_uuid" extra.
 * onCreate injects globalRealm, then getDataIntent loads the picture into checkListPicture and
 * pre-fills the text field; the lookup must happen before saveComment, which reads that lateinit
 * field. Both the save button and the "yes" answer of the back-navigation dialog call saveComment.
 * It writes the comment in one transaction, sets isUploaded to false on the picture, its checklist
 * item and that item's visit, and closes the screen.
 */
package com.ralmetor.archisnapper5.views.activities

import android.os.Bundle
import android.view.View
import android.widget.Toast
import com.ralmetor.archisnapper5.App
import com.ralmetor.archisnapper5.R
import com.ralmetor.archisnapper5.base.BaseLegacyActivity
import com.ralmetor.archisnapper5.data.models.ChecklistPicture
import io.realm.Realm
import java.util.Date
import javax.inject.Inject
import kotlinx.android.synthetic.main.activity_new_comment.*
import org.jetbrains.anko.alert

/**
 * Активити для создания комментария для фото
 */
@Deprecated("Use PhotoCommentDialogFragment")
class CommentKActivity : BaseLegacyActivity() {

    /**
     * Supplied by App.buildActivityComponent().inject in onCreate; nothing in this activity closes
     * it.
     */
    @Inject
    lateinit var globalRealm: Realm

    /**
     * Assigned only when the lookup in getDataIntent finds the picture; otherwise the activity
     * finishes.
     */
    private lateinit var checkListPicture: ChecklistPicture


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_new_comment)
        App.buildActivityComponent().inject(this)
        initToolbar()
        getDataIntent()
        button_save_comment.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                saveComment()
            }

        })
    }

    private fun initToolbar() {
        setSupportActionBar(toolbar_actionbar_simple_comment)
        supportActionBar?.title = getString(R.string.comment)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar_actionbar_simple_comment.setNavigationOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                showConfirmDialog()
            }

        })
    }

    private fun getDataIntent() {
        val checkListPictureUuid = intent.getStringExtra("checklist_picture_uuid")
        // A missing uuid or a picture no longer stored gets the error toast.
        val picture = checkListPictureUuid?.let { globalRealm.where(ChecklistPicture::class.java).equalTo("uuid", it).findFirst() }
        if (picture != null) {
            checkListPicture = picture
            val comment = checkListPicture.comment
            if (comment != null) {
                edit_text_comment.setText(comment)
                // Places the cursor after the existing text so typing continues it.
                edit_text_comment.setSelection(comment.length)
            }
        } else {
            val toast = Toast.makeText(this, R.string.error_open_comment, Toast.LENGTH_SHORT)
            toast.show()
            finish()
        }
    }

    internal fun saveComment() {
        val inputComment = edit_text_comment
        val comment = inputComment.text.toString()
        // executeTransaction runs the block on this thread and commits all writes together when it
        // returns.
        globalRealm.executeTransaction(
            Realm.Transaction { realm ->
                checkListPicture.comment = comment
                // The picture, and below its item and that item's visit, all end up with
                // isUploaded set to false.
                checkListPicture.isUploaded = false
                checkListPicture.updatedAt = Date()
                if(checkListPicture.checklistItem != null) {
                    val checkListItem = checkListPicture.checklistItem
                    checkListItem.isUploaded = false
                    checkListItem.updatedAt = Date()
                    // The item also gets a new updatedAt, but the visit only has its upload flag
                    // cleared.
                    realm.insertOrUpdate(checkListItem)
                    checkListItem.visit?.let {
                        it.isUploaded = false
                        realm.insertOrUpdate(it)
                    }
                }
                realm.insertOrUpdate(checkListPicture)
                hideKeyboard(edit_text_comment)
                // finish only schedules closing, so the transaction still commits when the block
                // returns.
                finish()
            }
        )
    }

    private fun showConfirmDialog() {
        // Empty title; "yes" saves the comment, the other button leaves without saving.
        alert("", getString(R.string.you_dont_save_changes_save)) {
            positiveButton(R.string.yes_save) {
                saveComment()
            }
            negativeButton(R.string.dont_save) {
                finish()
            }

        }.show()
    }

}
