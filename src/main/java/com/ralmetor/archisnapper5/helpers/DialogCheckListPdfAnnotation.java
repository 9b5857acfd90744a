/*
 * Shows an action menu for a PSPDFKit Annotation on a PDF page: initDialogMore inflates
 * dialog_check_annotation, initButtons binds the button fields and header views, and each button
 * closes the dialog, then reports the annotation (or, for edit, its page, point and name) to
 * OnDialogButtonClickListener. The optional title fills a header that is hidden when absent.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Dialog;
import android.content.Context;
import android.graphics.PointF;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.pspdfkit.annotations.Annotation;
import com.ralmetor.archisnapper5.R;

public class DialogCheckListPdfAnnotation {

    private FrameLayout buttonEdit;
    private FrameLayout buttonDeleteObservation;
    private FrameLayout buttonRelocate;
    private FrameLayout buttonManageLocation;
    private FrameLayout buttonDeleteLocation;
    private FrameLayout buttonCancel;

    private FrameLayout headerLayout;

    private TextView textName;


    public void initDialogMore(final Context context, final OnDialogButtonClickListener listener, String title, final Annotation annotation, final int pageNumber, final PointF pointF) {

        Dialog dialogMore = new Dialog(context);

        if (dialogMore.getWindow() != null) {
            dialogMore.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        dialogMore.setContentView(R.layout.dialog_check_annotation);

        // Binding happens after setContentView so findViewById can see the inflated views.
        initButtons(dialogMore);

        // A title that is null, empty or only whitespace hides the header; for example "  " has
        // trimmed length 0 and goes to the else branch, while " A " is shown as given, untrimmed.
        if (!TextUtils.isEmpty(title) && title.trim().length() > 0) {
            headerLayout.setVisibility(View.VISIBLE);
            textName.setText(title);
        } else {
            headerLayout.setVisibility(View.GONE);
        }

        // Edit passes the page number and point captured when the dialog was opened, together with
        // annotation.getName(), rather than the annotation itself.
        buttonEdit.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickEdit(pageNumber, pointF, annotation.getName());
        });

        buttonDeleteObservation.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickDeleteObservation(annotation);
        });

        buttonRelocate.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickRelocate(annotation);
        });


        buttonManageLocation.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickManageLocations(annotation);
        });

        buttonDeleteLocation.setOnClickListener(view -> {
            dialogMore.dismiss();
            listener.onClickDeleteLocation(annotation);
        });


        buttonCancel.setOnClickListener(view -> dialogMore.dismiss());

        // The back key dismisses the dialog without any listener call.
        dialogMore.setCancelable(true);
        dialogMore.show();
    }

    /**
     * Actions are bound to ids named like those of the checklist menu: delete observation uses
     * button_duplicate, relocate uses button_reset, manage locations uses button_delete and delete
     * location uses button_send; some ids come from com.ralmetor.safetysnapper5.R.
     */
    private void initButtons(Dialog dialogNewPhoto) {
        buttonEdit = dialogNewPhoto.findViewById(R.id.button_edit);
        buttonDeleteObservation = dialogNewPhoto.findViewById(R.id.button_duplicate);
        buttonRelocate = dialogNewPhoto.findViewById(R.id.button_reset);
        buttonManageLocation = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_delete);
        buttonDeleteLocation = dialogNewPhoto.findViewById(R.id.button_send);

        buttonCancel = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_cancel);

        headerLayout = dialogNewPhoto.findViewById(R.id.header_layout);
        textName = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.text_name);

    }


    public interface OnDialogButtonClickListener {
        void onClickEdit(int pageNumber, PointF point, String note);

        void onClickDeleteObservation(Annotation annotation);

        void onClickRelocate(Annotation annotation);

        void onClickManageLocations(Annotation annotation);

        void onClickDeleteLocation(Annotation annotation);
    }
}
