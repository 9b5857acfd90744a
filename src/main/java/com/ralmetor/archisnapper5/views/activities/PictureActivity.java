/*
 * Lets the user sketch over a photo, or over a blank white canvas, and then stores or returns the
 * result. onResume waits for the first layout pass so the drawing bitmap can be sized to the
 * laid-out views, and initUi wires the tool buttons to DrawingUtilsView modes. The toolbar's save
 * button runs onSaveClick. When the intent has a "picture_path" extra, it overwrites that file
 * with the photo plus the sketch and hands the result to PicturesManager. Without that extra, it
 * sends the sketch as JPEG bytes through the ResultReceiver. Both branches can also rewrite a
 * "thumb_path" file and then finish with RESULT_OK.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import androidx.core.widget.ImageViewCompat;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.models.BasePicture;
import com.ralmetor.archisnapper5.helpers.PicturesManager;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.sketch.DrawingUtilsView;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import kotlin.Unit;

import timber.log.Timber;

import yuku.ambilwarna.AmbilWarnaDialog;

public class PictureActivity extends BaseLegacyActivity {
    /**
     * Gets its context in onCreate, so it can only be used after that point.
     */
    private final PicturesManager managerPictures = new PicturesManager();
    private ImageView pictureBgIV;
    private DrawingUtilsView drawView;
    private ResultReceiver resultReceiver;
    private ButtonBlueImage pencil, line, color, text, undo, redo, thick, circle, rectangle, arrow;

    private Dialog editTextDialog;
    private Dialog editThicknessDialog;
    private AmbilWarnaDialog editColorDialog;
    /**
     * Tracks which tool button is highlighted. It is set only through selectUpdate, apart from the
     * initial assignment in initUi.
     */
    private ButtonBlueImage currentBlueButton;
    /**
     * Holds only the six mode buttons that take the highlight. Thickness, color, undo and redo
     * stay out of the list, so selecting a tool never recolors them.
     */
    private List<ButtonBlueImage> buttons = new ArrayList<>();
    private long timerClick;
    /**
     * Guards against running the layout-based setup twice, because onResume registers a new
     * listener on every resume.
     */
    private boolean isGlobalLayoutInitCalled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picture_v2);
        managerPictures.setContext(this);
        timerClick = Calendar.getInstance().getTimeInMillis();
    }

    @Override
    protected void onResume() {
        super.onResume();
        final RelativeLayout container = findViewById(R.id.activity_picture_container);
        // The listener removes itself on its first call, and the flag adds a second guard. The
        // canvas is therefore built once, after the container has real sizes, and later resumes
        // keep the existing drawing.
        container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                if (!isGlobalLayoutInitCalled) {
                    isGlobalLayoutInitCalled = true;
                    onGlobalLayoutCalled();
                }
            }
        });
    }

    @Override
    protected void initUi() {
        super.initUi();
        drawView = findViewById(R.id.activity_picture_image);
        pictureBgIV = findViewById(R.id.pictureBgIV);
        // This is null when the caller passes no "receiverTag" extra. onSaveClick checks it only
        // in the picture-file branch.
        resultReceiver = getIntent().getParcelableExtra("receiverTag");
        pencil = findViewById(R.id.pencil);
        thick = findViewById(R.id.thick);
        line = findViewById(R.id.draw_line);
        circle = findViewById(R.id.circle);
        rectangle = findViewById(R.id.rectangle);
        // The text button's id comes from a library R class rather than the app's own.
        text = findViewById(com.pspdfkit.R.id.text);
        color = findViewById(R.id.color);
        undo = findViewById(R.id.undo);
        redo = findViewById(R.id.redo);
        arrow = findViewById(R.id.draw_arrow);

        buttons.add(pencil);
        buttons.add(line);
        buttons.add(circle);
        buttons.add(rectangle);
        buttons.add(text);
        buttons.add(arrow);

        // The default tool is the pencil, so the highlight and the sketch mode set below must
        // agree.
        currentBlueButton = pencil;
        selectUpdate(pencil);

        drawView.setMode(DrawingUtilsView.EDIT_SHAPE_SKETCH);
        // Tints the color button with the view's starting color, so the button shows the active
        // color before any choice is made.
        updateColorPicker(drawView.currentColor);

        initToolbar();
        setClickListeners();
    }

    /**
     * Each mode button sets the drawing mode first and then moves the highlight, so the view state
     * and the highlight stay in step. Undo and redo only forward to the drawing view.
     */
    private void setClickListeners() {
        pencil.setOnClickListener(v -> {
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_SKETCH);
            selectUpdate(pencil);
        });
        thick.setOnClickListener(v -> onEditThicknessClick());
        line.setOnClickListener(v -> {
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_LINE);
            selectUpdate(line);
        });
        arrow.setOnClickListener(v -> {
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_ARROW);
            selectUpdate(arrow);
        });
        circle.setOnClickListener(v -> {
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_CIRCLE);
            selectUpdate(circle);
        });
        rectangle.setOnClickListener(v -> {
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_SQUARE);
            selectUpdate(rectangle);
        });
        text.setOnClickListener(v -> {
            // The text dialog opens before the mode switches to EDIT_SHAPE_TEXT, so the entered
            // text is ready once text mode is active.
            onEditTextClick();
            drawView.setMode(DrawingUtilsView.EDIT_SHAPE_TEXT);
            selectUpdate(text);
        });
        color.setOnClickListener(this::onEditColorClick);
        undo.setOnClickListener(v -> drawView.onClickUndo());
        redo.setOnClickListener(v -> drawView.onClickRedo());
    }

    /**
     * Resets every mode button to black, then paints the chosen one blue. Exactly one button ends
     * up highlighted, even if the same button is picked twice.
     */
    private void selectUpdate(ButtonBlueImage button) {
        currentBlueButton = button;
        for (ButtonBlueImage blueButton : buttons) {
            blueButton.setImageColor(R.color.color_black);
        }
        currentBlueButton.setImageColor(R.color.color_button_blue);
    }

    private void initToolbar() {
        CustomToolbar toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        // The back arrow goes through onBackPressed, so it shows the same confirmation dialog as
        // the system back action.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setTitle("");
        // The toolbar's only action button saves. The lambdas return Unit.INSTANCE because the
        // toolbar takes Kotlin function types.
        toolbar.setToolbarButton(getString(R.string.exit_sync), () -> {
            onSaveClick();
            return Unit.INSTANCE;
        });
    }


    // (1) Initialize drawing here, because we can get ImageView's width & height
    private void onGlobalLayoutCalled() {
        // A "picture_path" extra means the user edits a photo. Without it, a blank canvas is
        // created instead.
        if (getIntent().getStringExtra("picture_path") != null) {
            String picturePath = getIntent().getStringExtra("picture_path");

            // An empty path is treated like an unreadable file, and the dialog then closes the
            // activity.
            if (TextUtils.isEmpty(picturePath)) {
                showCantOpenFileDialog();
            } else {

                // Decodes the file at full resolution and passes it to BasePicture.rotate with the
                // path. A null result goes to the error dialog below.
                Bitmap srcBitmap = BasePicture.rotate(BitmapFactory.decodeFile(picturePath), picturePath);

                // check srcBitmap is null
                if (srcBitmap == null) {
                    showCantOpenFileDialog();
                    return;
                }

                int pictureWidth = srcBitmap.getWidth();
                int pictureHeight = srcBitmap.getHeight();

                // Fits the picture inside the background view while keeping its aspect ratio,
                // width first and then height. Example: a 4000x3000 photo in a 1080x1500 view
                // gives height 3000*1080/4000 = 810 and width 1080, so the second check is
                // skipped. Example: a 3000x4000 photo in a 1080x1200 view first becomes 1080x1440,
                // and since 1440 > 1200, the width becomes 1080*1200/1440 = 900 and the height
                // 1200.
                if (pictureWidth > pictureBgIV.getWidth()) {
                    pictureHeight = (int) ((double) pictureHeight * ((double) pictureBgIV.getWidth() / (double) pictureWidth));
                    pictureWidth = pictureBgIV.getWidth();
                }
                if (pictureHeight > pictureBgIV.getHeight()) {
                    pictureWidth = (int) ((double) pictureWidth * ((double) pictureBgIV.getHeight() / (double) pictureHeight));
                    pictureHeight = pictureBgIV.getHeight();
                }

                // The drawing layer starts fully transparent and has the same size as the fitted
                // photo. Strokes are kept apart from the photo shown underneath in pictureBgIV.
                Bitmap destBitmap = Bitmap.createBitmap(pictureWidth, pictureHeight, Bitmap.Config.ARGB_8888);
                destBitmap.eraseColor(Color.TRANSPARENT);

                // Produces a bitmap of exactly the fitted size for display. Because the aspect
                // ratio was kept above, little or nothing is cropped.
                Bitmap miniSrcBitmap = ThumbnailUtils.extractThumbnail(srcBitmap, pictureWidth, pictureHeight);
                pictureBgIV.setImageBitmap(miniSrcBitmap);

                // set bitmap
                drawView.setImageBitmap(destBitmap);

                // Recycles the full-size source only if a different object came back. This keeps
                // the bitmap that is now on screen from being recycled.
                if (miniSrcBitmap != srcBitmap) {
                    srcBitmap.recycle();
                }
            }
        } else {
            createNewBitmap();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so an unreadable
     * file always ends the editing session.
     */
    private void showCantOpenFileDialog() {
        DialogCustom dialog = new DialogCustom();
        dialog.title(getString(R.string.error))
                .body(getString(R.string.could_not_open_file_for_sketching_please_try_again))
                .firstButtonText(getString(R.string.ok))

                .firstButtonCallback(() -> {
                    finish();
                    return Unit.INSTANCE;
                })
                .onlyFirstButton()
                .isCancelable(false)
                .build(this)
                .show();
    }

    /**
     * Builds a white canvas as wide as the display and 85% of its height. For example, a 1080x1920
     * display gives 1080x1632 (1920*0.85).
     */
    private void createNewBitmap() {
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        float heightFloat = (float) size.y;
        int height = (int) (heightFloat * .85f);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.WHITE);

        drawView.setImageBitmap(bitmap);
    }

    private void onEditColorClick(View view) {
        // The color dialog is built once, starting from the current drawing color, and the same
        // instance is shown on later clicks.
        if (editColorDialog == null) {
            editColorDialog = new AmbilWarnaDialog(this, drawView.currentColor, new AmbilWarnaDialog.OnAmbilWarnaListener() {
                @Override
                public void onOk(AmbilWarnaDialog dialog, int color) {
                    drawView.setColor(color);
                    updateColorPicker(color);
                }

                @Override
                public void onCancel(AmbilWarnaDialog dialog) {
                }
            });
        }
        editColorDialog.show();
    }

    private void updateColorPicker(int color) {
        // Tints the image inside the color button, then invalidates it so the new tint is drawn at
        // once.
        ImageViewCompat.setImageTintList(this.color.getImage(), ColorStateList.valueOf(color));
        this.color.getImage().invalidate();
    }

    private void onEditTextClick() {
        // The text dialog is built once and reused. Its field is filled from the drawing view's
        // text only at creation.
        if (editTextDialog == null) {
            editTextDialog = new Dialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.text_dialog, (ViewGroup) findViewById(R.id.text_dialog_layout));
            editTextDialog.setContentView(dialogView);
            editTextDialog.setTitle(R.string.text_dialog_title);
            if (editTextDialog.getWindow() != null)
                editTextDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            final EditText editText = dialogView.findViewById(R.id.text_dialog_edittext);
            editText.setText(drawView.getTextModeText());
            editText.setSingleLine();
            editText.setOnFocusChangeListener((v, hasFocus) -> {
                if (hasFocus) {
                    Window window = editTextDialog.getWindow();
                    if (window != null)
                        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }
            });
            // Every keystroke is forwarded to the drawing view, so the text to place is always the
            // current contents of the field.
            editText.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    drawView.setTextModeText(s);
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
            // The Done action closes the dialog. Returning false leaves the editor's default
            // handling of the action in place.
            editText.setOnEditorActionListener((v, actionId, event) -> {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    editTextDialog.dismiss();
                }
                return false;
            });
        }
        editTextDialog.show();
    }

    private void onEditThicknessClick() {
        // The thickness dialog is built once. The seek bar starts at the current thickness cut to
        // an int, and every change is applied live to the drawing view.
        if (editThicknessDialog == null) {
            editThicknessDialog = new Dialog(this);
            View dialogView = LayoutInflater.from(this).inflate(R.layout.seekbar_dialog, (ViewGroup) findViewById(R.id.seekbar_dialog_layout));
            editThicknessDialog.setContentView(dialogView);
            editThicknessDialog.setTitle(R.string.thickness_dialog_title);
            if (editThicknessDialog.getWindow() != null)
                editThicknessDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

            SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    drawView.setThickness(progress);
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            };
            SeekBar seekBar = dialogView.findViewById(R.id.seekbar_dialog_seekbar);
            seekBar.setProgress((int) drawView.currentThickness);
            seekBar.setOnSeekBarChangeListener(listener);
        }
        editThicknessDialog.show();
    }

    /**
     * The result takes bmp1's size and config. bmp1 is drawn first and bmp2 over it, both at the
     * origin with an identity matrix, so bmp2 should already have bmp1's dimensions, as
     * onSaveClick ensures.
     */
    private Bitmap overlay(Bitmap bmp1, Bitmap bmp2) {
        Bitmap bmOverlay = Bitmap.createBitmap(bmp1.getWidth(), bmp1.getHeight(), bmp1.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        canvas.drawBitmap(bmp1, new Matrix(), null);
        canvas.drawBitmap(bmp2, new Matrix(), null);
        return bmOverlay;
    }

    // Spara bild som skissas ovanpå
    private void onSaveClick() {
        Bitmap drawBitmap = null;
        Timber.i("--- image onSaveClick: ");
        String picturePath = getIntent().getStringExtra("picture_path");

        Timber.i("--- image picturePath: " + picturePath);

        if (picturePath != null) {
            // The file is decoded again at full size instead of reusing the screen-sized copy, so
            // the saved image keeps the original resolution.
            Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
            bitmap = BasePicture.rotate(bitmap, picturePath);

            Timber.i("--- image bitmap: " + bitmap);

            if (bitmap == null) {
                showCantOpenFileDialog();
                return;
            }

            // save to the original picture file
            try {
                // Spara sketch till drawBitmap
                drawBitmap = Bitmap.createBitmap(Bitmap.createBitmap(drawView.getDrawingCache(true)), drawView.globalX, drawView.globalY, drawView.scaledW, drawView.scaledH);

                // skalar bilden till originalets storlek
                drawBitmap = Bitmap.createScaledBitmap(drawBitmap, bitmap.getWidth(), bitmap.getHeight(), false);

                // overlay sketch ovanpå seedad bild
                drawBitmap = overlay(bitmap, drawBitmap);

                // Overwrites the original file in place as JPEG at quality 100. The stream is
                // closed even if compress throws.
                try (FileOutputStream out = new FileOutputStream(picturePath)) {
                    drawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
                // The checklist uuid is assigned before saveBitmap, so the manager already holds
                // it when the composite is saved.
                managerPictures.checklistItemUuid = getIntent().getStringExtra("checklist_picture_uuid");

                // add the sketch to picture manager
                managerPictures.saveBitmap(drawBitmap, false, false);

                Timber.i("--- image finalBitmap: " + drawBitmap);

                // The receiver is notified only after the file and the manager save have both
                // succeeded.
                if (resultReceiver != null) {
                    resultReceiver.send(2, null);
                    Timber.i("--- image resultReceiver.send: ");
                }

            } catch (Exception e) {
                // On any failure, the method logs and returns without setting a result or
                // finishing. The editor stays open, and the thumbnail is left untouched.
                Timber.e(e);
                return;
            }
        } else {
            // return bitmap (do not add to checklist as picture)
            drawBitmap = Bitmap.createBitmap(Bitmap.createBitmap(drawView.getDrawingCache(true)), drawView.globalX, drawView.globalY, drawView.scaledW, drawView.scaledH);

            // In this branch, the cropped sketch is sent as is, without scaling or overlay. For a
            // new canvas, the white background is already part of the drawing bitmap.
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            drawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
            byte[] img = stream.toByteArray();
            Bundle bundle = new Bundle();
            bundle.putByteArray("image", img);

            resultReceiver.send(1, bundle);
        }

        // if the received intent had a thumbPath - scale down and overwrite the old thumbPath
        String thumbPath = getIntent().getStringExtra("thumb_path");
        // The thumbnail is made from drawBitmap, which is the composite in the file branch and the
        // plain sketch otherwise. It is squeezed to 200x200 whatever its aspect ratio, so a
        // 4000x3000 image becomes 200x200.
        if (thumbPath != null) {
            try (FileOutputStream out = new FileOutputStream(getIntent().getStringExtra("thumb_path"))) {
                if (drawBitmap != null) {
                    drawBitmap = Bitmap.createScaledBitmap(drawBitmap, 200, 200, false);
                    drawBitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // This point is reached only after a successful save in either branch. A thumbnail write
        // error is only printed and does not block the OK result.
        setResult(RESULT_OK, new Intent());
        finish();
    }

    @Override
    public void onBackPressed() {
        showExitDialog();
    }

    private void showExitDialog() {
        DialogCustom dialog = new DialogCustom();
        dialog.title(getString(R.string.are_you_sure))
                .body(getString(R.string.picture_edit_cancel_message))
                .firstButtonText(getString(R.string.picture_edit_accept_button))
                .secondButtonText(getString(R.string.picture_edit_cancel_button))

                .firstButtonCallback(() -> {
                    setResult(RESULT_CANCELED);
                    finish();
                    return Unit.INSTANCE;
                })
                .twoButtons()
                .isCancelable(true)
                .build(this)
                .show();
    }


}
