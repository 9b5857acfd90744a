/*
 * Shows a popup menu of actions for one ChecklistItem: initDialogMore builds an Android Dialog
 * from dialog_check_list_more, initButtons fills the button fields from that dialog's views, and
 * each button dismisses the dialog and passes the item to the matching OnDialogButtonClickListener
 * method. The button fields are overwritten on every call, so they refer to the most recently
 * built dialog.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;

public class DialogCheckListMore {

    private FrameLayout buttonDuplicate;
    private FrameLayout buttonEdit;
    private FrameLayout buttonReset;
    private FrameLayout buttonDelete;
    private FrameLayout buttonSend;
    private FrameLayout buttonCancel;


    public void initDialogMore(final Context context, final OnDialogButtonClickListener listener, ChecklistItem checklistItem, boolean isUpload) {

        Dialog dialogMore = new Dialog(context);

        // Replaces the default window background with a transparent one; getWindow can return
        // null, hence the check.
        if (dialogMore.getWindow() != null) {
            dialogMore.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        dialogMore.setContentView(R.layout.dialog_check_list_more);

        // Must come after setContentView, since findViewById only finds views in the content just
        // set; called earlier, the button fields would be null.
        initButtons(dialogMore);

        // When isUpload is false the send action is hidden, so onClickSend cannot be triggered for
        // that item.
        if (!isUpload)
            buttonSend.setVisibility(View.GONE);

        // The dialog is dismissed before the listener runs, so the menu is already closed even if
        // the listener throws or opens another screen.
        buttonEdit.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickEdit(checklistItem);
        });

        buttonDuplicate.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickDuplicate(checklistItem);
        });

        buttonReset.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickReset(checklistItem);
        });


        buttonDelete.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickDelete(checklistItem);
        });

        buttonSend.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickSend(checklistItem);
        });



        buttonCancel.setOnClickListener(view -> dialogMore.dismiss());

        // The back key closes the dialog without calling any listener method, just as the cancel
        // button does.
        dialogMore.setCancelable(true);
        dialogMore.show();
    }

    private void initButtons(Dialog dialogNewPhoto) {
        buttonEdit = dialogNewPhoto.findViewById(R.id.button_edit);
        buttonDuplicate = dialogNewPhoto.findViewById(R.id.button_duplicate);
        buttonReset = dialogNewPhoto.findViewById(R.id.button_reset);
        buttonDelete = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_delete);
        buttonSend = dialogNewPhoto.findViewById(R.id.button_send);

        buttonCancel = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_cancel);

    }


    private void setTextButtonDialogNewPhoto() {
        buttonReset.setVisibility(View.GONE);
    }


    public interface OnDialogButtonClickListener {
        void onClickEdit(ChecklistItem checklistItem);
        void onClickDuplicate(ChecklistItem checklistItem);
        void onClickReset(ChecklistItem checklistItem);
        void onClickDelete(ChecklistItem checklistItem);
        void onClickSend(ChecklistItem checklistItem);
    }

}
