/*
 * Shows a chooser for adding an image: initDialogNewPhoto inflates dialog_new_photo_v2, binds the
 * buttons, hides some of them, and wires each one to dismiss the dialog and call one
 * OnDialogButtonClickListener method. The two-argument overload is the same as passing isCheckList
 * false. The fields are rebound on every call, so they track the most recently built dialog.
 */
package com.ralmetor.archisnapper5.helpers;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.ralmetor.archisnapper5.R;

public class DialogNewPhoto {

    private FrameLayout buttonChooseFromGallery;
    private FrameLayout buttonAddSketch;
    private FrameLayout buttonTakeOnePhotoFromCamera;
    private FrameLayout buttonTakeMultiplePhoto;
    private FrameLayout buttonDrawOnPdf;

    private FrameLayout buttonCancel;


    public void initDialogNewPhoto(final Context context, final OnDialogButtonClickListener listener) {

        initDialogNewPhoto(context, listener, false);
    }

    /**
     * When isCheckList is true, the multiple-photo option is hidden, leaving gallery, sketch and
     * draw-on-PDF visible; the single camera photo option is hidden in every case.
     */
    public void initDialogNewPhoto(final Context context, final OnDialogButtonClickListener listener, boolean isCheckList) {

        Dialog dialogNewPhoto = new Dialog(context);

        if (dialogNewPhoto.getWindow() != null) {
            dialogNewPhoto.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        }


        dialogNewPhoto.setContentView(R.layout.dialog_new_photo_v2);

        // Has to run before setTextButtonDialogNewPhoto and the listener wiring, which use the
        // fields it assigns; called later, those steps would hit null fields.
        initButtonDialogNewPhoto(dialogNewPhoto);

        // After this call the one-photo camera button is GONE, so its click handler below cannot
        // fire while it stays hidden.
        setTextButtonDialogNewPhoto();

        if (isCheckList) {
            buttonTakeMultiplePhoto.setVisibility(View.GONE);
        }

        buttonChooseFromGallery.setOnClickListener(view -> {
            dialogNewPhoto.dismiss();
            listener.onClickedDialogButtonChooseFromGallery();
        });

        buttonAddSketch.setOnClickListener(view -> {
            dialogNewPhoto.dismiss();
            listener.onClickedDialogButtonAddSketch();
        });

        buttonTakeOnePhotoFromCamera.setOnClickListener(view -> {
            dialogNewPhoto.dismiss();
            listener.onClickedDialogButtonTakeOnePhotoFromCamera();
        });


        buttonTakeMultiplePhoto.setOnClickListener(view -> {
            dialogNewPhoto.dismiss();
            listener.onClickedDialogButtonTakeMultiplePhoto();
        });

        buttonDrawOnPdf.setOnClickListener(view -> {
            dialogNewPhoto.dismiss();
            listener.onClickedDialogButtonDrawOnPdf();
        });

        // Cancel only dismisses; no listener method is called, and setCancelable(true) below makes
        // the back key behave the same way.
        buttonCancel.setOnClickListener(view -> dialogNewPhoto.dismiss());

        dialogNewPhoto.setCancelable(true);
        dialogNewPhoto.show();
    }

    /**
     * Several ids come from com.ralmetor.safetysnapper5.R rather than this package's R; each must
     * match a view inside dialog_new_photo_v2, or findViewById returns null for that field.
     */
    private void initButtonDialogNewPhoto(Dialog dialogNewPhoto) {
        buttonChooseFromGallery = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_choose_from_library_dialog_new_photo);
        buttonAddSketch = dialogNewPhoto.findViewById(R.id.button_add_a_sketch_dialog_new_photo);
        buttonTakeOnePhotoFromCamera = dialogNewPhoto.findViewById(R.id.button_take_one_photo_dialog_new_photo);
        buttonTakeMultiplePhoto = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_take_multiple_photo_dialog_new_photo);
        buttonDrawOnPdf = dialogNewPhoto.findViewById(R.id.button_draw_on_pdf_dialog_new_photo);

        buttonCancel = dialogNewPhoto.findViewById(com.ralmetor.safetysnapper5.R.id.button_cancel_dialog_new_photo);

    }


    private void setTextButtonDialogNewPhoto() {
        buttonTakeOnePhotoFromCamera.setVisibility(View.GONE);
    }


    public interface OnDialogButtonClickListener {
        void onClickedDialogButtonChooseFromGallery();

        void onClickedDialogButtonAddSketch();

        void onClickedDialogButtonTakeOnePhotoFromCamera();

        void onClickedDialogButtonTakeMultiplePhoto();

        void onClickedDialogButtonDrawOnPdf();
    }

}
