/*
 * Edits the comment on one ChecklistPicture, found by the uuid in the launching intent's
 * "checklist_picture_uuid" extra. onCreate opens a Realm that onDestroy closes, finds the views,
 * and loads the picture and its current comment into the text field. It then wires up the toolbar
 * and the save button. Saving runs one Realm transaction that writes the comment, clears the
 * uploaded flag on the picture, its checklist item and that item's visit, and then closes the
 * screen. The toolbar's navigation button asks whether to save before leaving.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;

import io.realm.Realm;

import java.util.Date;

/** DEPRECATED */
@Deprecated
public class CommentActivity extends AppCompatActivity {

    /**
     * Opened in onCreate and closed in onDestroy; the loaded picture is a managed object that is
     * read and written through this instance.
     */
    private Realm realm;

    private String mCheckListPictureUuid;
    /**
     * Stays null when the extra is missing or no picture has that uuid, and saveComment refuses to
     * write while it is null.
     */
    private ChecklistPicture mChecklistPicture;

    private Toolbar mActionBarToolBar;
    private EditText mEditTextComment;
    private Button mButtonSaveComment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_comment);

        realm = Realm.getDefaultInstance();

        // createUI must run first, because getDataIntent writes into the text field and the
        // listeners attach to the views.
        createUI();
        getDataIntent();
        initActionToolBar();
        listenerClickButtonSave();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        realm.close();
    }

    private void createUI() {
        mActionBarToolBar = (Toolbar) findViewById(com.ralmetor.safetysnapper5.R.id.toolbar_actionbar_simple_comment);
        mEditTextComment = (EditText) findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_comment);
        mButtonSaveComment = (Button) findViewById(com.ralmetor.safetysnapper5.R.id.button_save_comment);

    }

    private void initActionToolBar() {
        setSupportActionBar(mActionBarToolBar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(R.string.comment);
        }

        mActionBarToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showAlertDialog();
            }
        });
    }

    private void getDataIntent() {
        mCheckListPictureUuid = getIntent().getStringExtra("checklist_picture_uuid");

        // A missing extra shows a toast at once. An unknown uuid shows no toast here, only later
        // when saving finds no picture.
        if (mCheckListPictureUuid != null) {
            mChecklistPicture = realm.where(ChecklistPicture.class).equalTo("uuid", mCheckListPictureUuid).findFirst();

            if (mChecklistPicture != null && mChecklistPicture.getComment() != null)
                mEditTextComment.setText(mChecklistPicture.getComment());
        } else {
            showToast(getString(R.string.error_open_comment));
        }
    }

    private void listenerClickButtonSave() {
        mButtonSaveComment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveComment();
            }
        });
    }

    private void saveComment() {
        if (mChecklistPicture == null) {
            showToast(getString(R.string.error_open_comment));
            return;
        }

        // Read before the transaction and held final so the anonymous Transaction can capture it.
        final String input = mEditTextComment.getText().toString();

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // Clearing all the text stores null rather than an empty string.
                if (input.length() > 0) {
                    mChecklistPicture.setComment(input);
                } else {
                    mChecklistPicture.setComment(null);
                }

                // The picture and the item get a new updatedAt, but the visit only has its
                // uploaded flag cleared.
                mChecklistPicture.setUploaded(false);
                mChecklistPicture.setUpdatedAt(new Date());

                if (mChecklistPicture.getChecklistItem() != null) {
                    ChecklistItem checklistItem = mChecklistPicture.getChecklistItem();
                    checklistItem.setUpdatedAt(new Date());
                    checklistItem.setUploaded(false);

                    realm.insertOrUpdate(checklistItem);

                    if (checklistItem.getVisit() != null) {
                        Visit visit = checklistItem.getVisit();
                        visit.setUploaded(false);
                        realm.insertOrUpdate(visit);
                    }
                }

                realm.insertOrUpdate(mChecklistPicture);
                // Keyboard hiding and finish run inside execute, so they happen only if every
                // write before them completed without throwing.
                AndroidExtensionsKt.hideKeyboard(CommentActivity.this, mEditTextComment);
                CommentActivity.this.finish();
            }
        });
    }

    private void showAlertDialog() {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(R.string.you_dont_save_changes_save)
                .setPositiveButton(R.string.yes_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no picture loaded, saveComment only shows a toast, so the dialog
                        // closes and the screen stays open.
                        saveComment();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.dont_save, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Leaves without writing, and the typed text is discarded.
                        CommentActivity.this.onBackPressed();
                    }
                });

        builder.create().show();
    }

    private void showToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.show();
    }
}
