/*
 * Shows an annotation's text in a dialog where it can be edited, shared, deleted or cleared. For
 * note annotations, the dialog also has a collapsible panel of color swatches and icon rows. Typed
 * text goes straight into the annotation, and a 300 ms timer handled by PendingUpdateConsumer
 * groups each burst of keystrokes into one recorded edit; each color or icon pick records its own
 * edit. onCreateView builds the views. updateViews, called from onCreateView, setAnnotation and
 * onAnnotationUpdated, fills them from the annotation's color, flags and type, the fragment
 * arguments, the configuration and the document permissions. The panel opens and closes through
 * animatePicker, and PickerPreDrawListener starts the opening animation once the panel has been
 * measured.
 */
package com.pspdfkit.framework;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.NoteAnnotation;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsColorProvider;
import com.pspdfkit.annotations.defaults.AnnotationDefaultsNoteIconProvider;
import com.pspdfkit.document.DocumentPermissions;
import com.pspdfkit.document.sharing.DocumentSharingManager;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

/**
 * Dialog for viewing and editing annotation contents. Note annotations can also change their
 * color and icon.
 */
public final class NoteAnnotationEditor extends AnnotationDialogFragment {

    /**
     * Fill color used by updateViews when the annotation reports a color of 0.
     */
    private static final int defaultColor = Color.rgb(230, 230, 230);

    private Annotation annotation;

    /**
     * Package-visible so PendingUpdateConsumer can reach it. It holds the pending timer
     * subscription that ends a typing burst; the field below holds the edit task kept open while
     * that burst lasts.
     */
    Disposable updateDisposable;
    ContentsUpdateTask contentsTask;

    private Toolbar toolbar;
    private ScrollView scrollView;
    private EditText contentsEditor;
    LinearLayout pickerLayout;
    /**
     * Indexed like iconNames, so updateIconSelection can pair each name with its view by position.
     */
    private View[] iconViews;
    /**
     * Non-null only while a panel height animation runs; the edit button does nothing during that
     * time.
     */
    private ValueAnimator animator;

    private String[] iconNames = NoteEditorUtils.DEFAULT_NOTE_ICON_NAMES;
    private int[] availableColors;
    private boolean hasTextExtraction = false;

    public NoteAnnotationEditor() {}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout view = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor, container);

        toolbar = view.findViewById(R.id.pspdf__note_annotation_editor_toolbar);
        toolbar.inflateMenu(R.menu.pspdf__menu_note_annotation_editor);

        // Falls back to the bundled back arrow when the layout gives no navigation icon, so there
        // is always a drawable to tint white.
        Drawable icon = toolbar.getNavigationIcon();
        if (icon == null) {
            icon = ContextCompat.getDrawable(container.getContext(), R.drawable.pspdf__ic_arrow_back);
        }
        toolbar.setNavigationIcon(DrawableUtils.tint(icon, Color.WHITE));
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_edit) {
                    // Ignoring the button while an animation runs keeps an opening and a closing
                    // animation from competing for the panel height.
                    if (animator == null) {
                        final boolean pickerVisible = pickerLayout.getVisibility() == View.VISIBLE;
                        if (pickerVisible) {
                            collapsePicker();
                        } else if (pickerLayout.getVisibility() != View.VISIBLE) {
                            // The keyboard is hidden and editor focus is cleared first. Focus on
                            // the editor would call collapsePicker through the focus listener and
                            // close the panel again.
                            final Context context = getContext();
                            final Dialog dialog = getDialog();
                            // Hide the keyboard and clear the editor focus before showing the picker.
                            if (context != null && dialog != null && dialog.getCurrentFocus() != null) {
                                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(dialog.getCurrentFocus().getWindowToken(), 0);
                            }
                            contentsEditor.clearFocus();
                            // WRAP_CONTENT lets the next layout pass measure the panel at full
                            // size. PickerPreDrawListener then reads that height and animates from
                            // 0 up to it.
                            pickerLayout.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
                            pickerLayout.setVisibility(View.VISIBLE);
                            DrawableUtils.addOnPreDrawListener(pickerLayout, new PickerPreDrawListener(NoteAnnotationEditor.this));
                        }
                    }
                } else if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_delete) {
                    delete = true;
                    dismiss();
                } else if (item.getItemId() == R.id.pspdf__note_annotation_editor_toolbar_share) {
                    // Shares the text as currently typed, which may differ from what the
                    // annotation held when the dialog opened.
                    DocumentSharingManager.shareText(getContext(), contentsEditor.getText().toString());
                }

                return true;
            }
        });

        final Menu menu = toolbar.getMenu();
        // Icon ids come from the theme's toolbar icon style, each falling back to a bundled
        // drawable. The TypedArray is recycled once the three ids are read.
        final TypedArray icons = getContext().getTheme().obtainStyledAttributes(null, R.styleable.pspdf__AnnotationEditingToolbarIcons, R.attr.pspdf__annotationEditingToolbarIconsStyle, 0);
        int editIconId = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__editIcon, R.drawable.pspdf__ic_edit);
        int shareIconId = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__shareIcon, R.drawable.pspdf__ic_share);
        int deleteIconId = icons.getResourceId(R.styleable.pspdf__AnnotationEditingToolbarIcons_pspdf__deleteIcon, R.drawable.pspdf__ic_delete);
        icons.recycle();

        Drawable editIcon = DrawableUtils.getTintedDrawable(getContext(), editIconId, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setIcon(editIcon);

        Drawable shareIcon = DrawableUtils.getTintedDrawable(getContext(), shareIconId, Color.WHITE);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share).setIcon(shareIcon);

        Drawable deleteIcon = DrawableUtils.getTintedDrawable(getContext(), deleteIconId, 0xffffffff);
        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setIcon(deleteIcon);

        scrollView = view.findViewById(R.id.pspdf__note_annotation_editor_contents_scrollview);
        contentsEditor = view.findViewById(R.id.pspdf__note_annotation_editor_contents);
        contentsEditor.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean focus) {
                // Only gaining focus matters: tapping into the text closes an open panel, while
                // losing focus leaves it alone.
                if (focus) {
                    collapsePicker();
                }
            }
        });
        contentsEditor.addTextChangedListener(new TextWatcherAdapter() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Without a listener nothing is recorded. The first keystroke of a burst creates
                // and starts a task, and later keystrokes reuse it until PendingUpdateConsumer or
                // onDismiss finishes it.
                if (onEditRecordedListener != null) {
                    if (contentsTask == null) {
                        contentsTask = ContentsUpdateTask.create(annotation, onEditRecordedListener);
                        contentsTask.start();
                    }
                    if (updateDisposable != null) {
                        updateDisposable.dispose();
                    }
                    // Each keystroke disposes the previous timer, so the task finishes only after
                    // 300 ms with no typing. For example, keys at 0, 100 and 250 ms produce one
                    // edit that closes at 550 ms.
                    updateDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new PendingUpdateConsumer(NoteAnnotationEditor.this));
                }

                // The share item follows whether the text is empty only when updateViews found
                // extraction allowed.
                if (hasTextExtraction) {
                    setShareEnabled(!TextUtils.isEmpty(s));
                }

                final String text = contentsEditor.getText().toString();
                // The annotation is written only when its contents actually differ. For types
                // other than note, the delete item acts as Clear, so it is enabled only for
                // non-empty text on an editable, unlocked annotation.
                if (annotation != null && !text.equals(annotation.getContents())) {
                    annotation.setContents(text);
                    if (annotation.getType() != AnnotationType.NOTE) {
                        setDeleteEnabled(NoteEditorUtils.isEditable(annotation) && !annotation.hasFlag(AnnotationFlags.LOCKED) && !TextUtils.isEmpty(s));
                    }
                }
            }
        });

        pickerLayout = view.findViewById(R.id.pspdf__note_annotation_editor_pickers);
        // Restores an open panel after recreation, using the flag stored in onSaveInstanceState.
        if (savedInstanceState != null && savedInstanceState.getBoolean("NoteAnnotationEditor_pickerShown", false)) {
            pickerLayout.setVisibility(View.VISIBLE);
        }

        // The defaults are replaced by the provider's colors when a provider exists. If the result
        // is null or empty, no color picker is added, and updateViews may then hide the edit item.
        availableColors = NoteEditorUtils.DEFAULT_NOTE_COLORS;
        if (annotationDefaultsManager != null) {
            AnnotationDefaultsColorProvider colorProvider = annotationDefaultsManager.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsColorProvider.class);
            if (colorProvider != null) {
                availableColors = colorProvider.getAvailableColors();
            }
        }
        if (availableColors != null && availableColors.length > 0) {
            ColorPickerView colorPickerView = new ColorPickerView(getContext(), availableColors, true);
            ColorPickerContainer colorPickerContainer = new ColorPickerContainer(getContext(), colorPickerView);
            pickerLayout.addView(colorPickerContainer);
            colorPickerView.setOnColorPickedListener(new ColorPickerView.OnColorPickedListener() {
                @Override
                public void onColorPicked(ColorPickerView picker, int color) {
                    if (annotationPreferences != null) {
                        annotationPreferences.setColor(AnnotationTool.NOTE, color);
                    }
                    // The new task is created first, then any open typing edit is finished, then
                    // the new task starts. The color change is recorded separately from typed
                    // text, and the task closes only after the views are recolored.
                    ContentsUpdateTask newTask = onEditRecordedListener != null ? ContentsUpdateTask.create(annotation, onEditRecordedListener) : null;
                    if (contentsTask != null) {
                        contentsTask.finish();
                        contentsTask = null;
                    }
                    if (newTask != null) {
                        newTask.start();
                    }

                    annotation.setColor(color);
                    // The color is read back from the annotation after setting it. The editor
                    // text, cursor and handles, the scroll area, the panel and the toolbar are
                    // then all derived from that value.
                    int fillColor = annotation.getColor();
                    int scrollViewColor = NoteColorUtils.getPickerBackgroundColor(fillColor);
                    int titleBackgroundColor = NoteColorUtils.getToolbarBackgroundColor(fillColor);
                    int foregroundColor = NoteColorUtils.getForegroundColor(getContext(), fillColor);

                    contentsEditor.setTextColor(foregroundColor);
                    ColorUtils.setCursorColor(contentsEditor, foregroundColor);
                    ColorUtils.setHandleColor(contentsEditor, foregroundColor);
                    DrawableUtils.setBackground(scrollView, new ColorDrawable(fillColor));
                    DrawableUtils.setBackground(pickerLayout, new ColorDrawable(scrollViewColor));
                    DrawableUtils.setBackground(toolbar, new ColorDrawable(titleBackgroundColor));
                    if (newTask != null) {
                        newTask.finish();
                    }
                }
            });
        }

        if (annotationDefaultsManager != null) {
            AnnotationDefaultsNoteIconProvider iconProvider = annotationDefaultsManager.getAnnotationDefaultsProvider(AnnotationType.NOTE, AnnotationDefaultsNoteIconProvider.class);
            if (iconProvider != null) {
                iconNames = iconProvider.getAvailableIconNames();
            }
        }
        // Icon names come from the provider when present, otherwise the defaults. The views array
        // is sized to match.
        iconViews = new View[iconNames.length];

        int itemsInRow = 7;
        // Icons are laid out seven per row. For example, 10 icons give ceil(10/7) = 2 rows, with
        // row 0 holding indices 0 to 6 and row 1 holding 7 to 9.
        int rowCount = (int) Math.ceil(iconNames.length / (float) itemsInRow);
        for (int i = 0; i < rowCount; i++) {
            LinearLayout row = (LinearLayout) inflater.inflate(R.layout.pspdf__note_annotation_editor_picker_row, pickerLayout, false);
            // Inserting at index i puts the icon rows ahead of the color picker container added
            // earlier, so they appear above it.
            pickerLayout.addView(row, i);
            for (int j = i * itemsInRow; j < Math.min(iconNames.length, (i + 1) * itemsInRow); j++) {
                final String iconName = iconNames[j];
                final int iconId = NoteEditorUtils.getIconResource(iconName);

                ImageView iconView = (ImageView) inflater.inflate(R.layout.pspdf__note_annotation_editor_icon_item, row, false);
                // The tag carries the icon's drawable resource id.
                iconView.setTag(iconId);
                row.addView(iconView);
                iconViews[j] = iconView;

                iconView.setImageResource(iconId);
                iconView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (annotationPreferences != null) {
                            annotationPreferences.setNoteAnnotationIcon(AnnotationTool.NOTE, iconName);
                        }
                        // Same ordering as a color pick: any open typing edit is finished, then
                        // the icon change and the selection refresh form their own edit.
                        ContentsUpdateTask updateTask = onEditRecordedListener != null ? ContentsUpdateTask.create(annotation, onEditRecordedListener) : null;
                        if (contentsTask != null) {
                            contentsTask.finish();
                            contentsTask = null;
                        }
                        if (updateTask != null) {
                            updateTask.start();
                        }
                        ((NoteAnnotation) annotation).setIconName(iconName);
                        updateIconSelection();

                        if (updateTask != null) {
                            updateTask.finish();
                        }
                    }
                });
            }
        }

        // Fills the views now, in case setAnnotation ran before they existed.
        updateViews();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only with the panel hidden and the annotation empty. The editor gets focus with the
        // caret at the end, and the keyboard is requested. Posting defers this until the editor's
        // message queue reaches it.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            contentsEditor.post(new Runnable() {
                @Override
                public void run() {
                    if (annotation != null) {
                        if (annotation.getContents() == null || annotation.getContents().isEmpty()) {
                            contentsEditor.requestFocus();

                            contentsEditor.setSelection(contentsEditor.getText().length(), contentsEditor.getText().length());

                            InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.showSoftInput(contentsEditor, InputMethodManager.SHOW_IMPLICIT);
                        }
                    }
                }
            });
        }
    }

    private void setShareEnabled(boolean enabled) {
        setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_share, enabled);
    }

    private void setDeleteEnabled(boolean enabled) {
        setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_delete, enabled);
    }

    /**
     * Disabled items keep their icon but drawn at alpha 100 of 255. The icon is set again after
     * changing its alpha.
     */
    private void setMenuItemEnabled(int menuItem, boolean enabled) {
        MenuItem item = toolbar.getMenu().findItem(menuItem);
        Drawable icon = item.getIcon();
        icon.setAlpha(enabled ? 255 : 100);
        item.setEnabled(enabled);
        item.setIcon(icon);
    }

    @Override
    public void onCancel(DialogInterface dialogInterface) {
        super.onCancel(dialogInterface);

        // Routing cancel through onDismiss means a cancelled dialog also writes back its text and
        // closes the open edit.
        onDismiss(dialogInterface);
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);

        // The final text is written back and any open typing edit is finished, so the edit is
        // recorded even if the 300 ms timer has not fired yet.
        if (annotation != null) {
            annotation.setContents(contentsEditor.getText().toString());
        }
        if (contentsTask != null) {
            contentsTask.finish();
            contentsTask = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Read back in onCreateView under the same key to reopen the panel.
        outState.putBoolean("NoteAnnotationEditor_pickerShown", pickerLayout.getVisibility() == View.VISIBLE);
    }

    @Override
    protected void setAnnotation(Annotation annotation) {
        // An annotation equal to the current one leaves the views untouched.
        if (this.annotation != null && this.annotation.equals(annotation)) {
            return;
        }
        this.annotation = annotation;
        updateViews();
    }

    @Override
    public void onAnnotationUpdated(Annotation annotation) {
        super.onAnnotationUpdated(annotation);

        // Compared by identity, so only updates to the edited object count. An update that leaves
        // it invalid by NoteEditorUtils closes the dialog.
        if (this.annotation != annotation) {
            return;
        }

        if (NoteEditorUtils.isValidAnnotation(annotation)) {
            updateViews();
        } else {
            dismiss();
        }
    }

    @Override
    public void onAnnotationRemoved(Annotation annotation) {
        super.onAnnotationRemoved(annotation);

        if (this.annotation != annotation) {
            return;
        }

        dismiss();
    }

    private void updateViews() {
        // Returns until a context, an annotation and the editor all exist. Because onCreateView
        // and setAnnotation both call it, whichever runs last fills the views.
        if (getContext() == null || annotation == null || contentsEditor == null) {
            return;
        }

        // A color of 0 counts as unset and falls back to the light grey default.
        int fillColor = defaultColor;
        if (annotation.getColor() != 0)
            fillColor = annotation.getColor();

        // Contents are copied only into an empty editor, so a later update does not overwrite text
        // being typed.
        if (TextUtils.isEmpty(contentsEditor.getText())) {
            contentsEditor.setText(annotation.getContents());
        }

        int foregroundColor = NoteColorUtils.getForegroundColor(getContext(), fillColor);
        contentsEditor.setTextColor(foregroundColor);
        ColorUtils.setCursorColor(contentsEditor, foregroundColor);
        ColorUtils.setHandleColor(contentsEditor, foregroundColor);

        scrollView.setBackgroundColor(fillColor);
        toolbar.setTitle(annotation.getSubject());
        toolbar.setBackgroundColor(NoteColorUtils.getToolbarBackgroundColor(fillColor));

        final Bundle args = getArguments();
        // Read-only comes from the fragment arguments and defaults to false.
        final boolean readOnly = (args != null && args.getBoolean("NoteAnnotationEditor_readOnly", false));

        // Note annotations get the color and icon chooser; every other type except free text gets
        // a delete item labelled Clear. Read-only turns both off. For example, a free text
        // annotation sets both to false, so edit and delete are hidden and the editor is disabled.
        boolean shouldShowColorAndIconChooser = !readOnly && annotation instanceof NoteAnnotation;
        boolean shouldShowCustomDeleteLabel = !readOnly && (annotation.getType() != AnnotationType.FREETEXT) && (annotation.getType() != AnnotationType.NOTE);

        final Menu menu = toolbar.getMenu();
        if (shouldShowColorAndIconChooser || shouldShowCustomDeleteLabel) {
            pickerLayout.setBackgroundColor(NoteColorUtils.getPickerBackgroundColor(fillColor));
            updateIconSelection();

            // Hide the edit action when there is nothing to pick.
            if (!shouldShowCustomDeleteLabel) {
                if (availableColors == null || availableColors.length == 0) {
                    if ((iconNames == null || iconNames.length == 0)) {
                        menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
                    }
                }
            } else {
                // Clear-label types have nothing to pick, so their edit item is always hidden.
                menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            }

            // Editing needs NoteEditorUtils.isEditable, stored in readOnlyForApp, and no
            // LOCKEDCONTENTS flag. Deleting needs isEditable and no LOCKED flag.
            boolean lockedContents = annotation.hasFlag(AnnotationFlags.LOCKEDCONTENTS);
            boolean locked = annotation.hasFlag(AnnotationFlags.LOCKED);
            boolean readOnlyForApp = NoteEditorUtils.isEditable(annotation);
            setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_edit, readOnlyForApp && !lockedContents);
            setMenuItemEnabled(R.id.pspdf__note_annotation_editor_toolbar_delete, readOnlyForApp && !locked);
            if (shouldShowCustomDeleteLabel) {
                // For Clear-label types, the delete item also needs non-empty text, matching the
                // check in the text watcher.
                setDeleteEnabled(readOnlyForApp && !locked && !TextUtils.isEmpty(contentsEditor.getText()));
                menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setTitle(ResourceStringUtils.getString(getContext(), R.string.pspdf__clear, null));
            }

            contentsEditor.setEnabled(readOnlyForApp && !lockedContents);
        } else {
            // This branch covers read-only dialogs and free text annotations: both actions are
            // hidden and the text cannot be edited.
            menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_edit).setVisible(false);
            menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_delete).setVisible(false);
            contentsEditor.setEnabled(false);
        }

        final MenuItem shareItem = menu.findItem(R.id.pspdf__note_annotation_editor_toolbar_share);
        if (configuration != null && configuration.isTextSharingEnabled()) {

            // Sharing needs the configuration to allow it, a document with the EXTRACT permission
            // and non-empty text. hasTextExtraction is kept so the text watcher can re-enable the
            // item later.
            hasTextExtraction = document != null && document.getPermissions().contains(DocumentPermissions.EXTRACT);
            setShareEnabled(hasTextExtraction && !TextUtils.isEmpty(contentsEditor.getText()));
        } else {
            hasTextExtraction = false;
            // Hide if text sharing is disabled.
            shareItem.setVisible(false);
        }
    }

    private void updateIconSelection() {
        // Only note annotations have icons. The view whose name equals the current icon is
        // selected; if the name is not in iconNames, no view is selected.
        if (annotation.getType() == AnnotationType.NOTE) {
            String iconName = ((NoteAnnotation) annotation).getIconName();
            for (int index = 0; index < iconNames.length; index++) {
                iconViews[index].setSelected(iconNames[index].equals(iconName));
            }
        }
    }

    private void collapsePicker() {
        // Does nothing when the panel is already hidden.
        if (pickerLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        final LinearLayout layout = pickerLayout;
        // Shrinks from the current height to 0, then sets GONE once the animation ends.
        animatePicker(layout, View.GONE, layout.getHeight(), 0);
    }

    /**
     * heights are keyframes for ValueAnimator.ofInt. Each frame writes the value into the view's
     * layout height and requests layout. On end, the visibility is applied and animator is
     * cleared, which re-enables the edit button.
     */
    void animatePicker(final View view, final int visibility, int... heights) {
        animator = ValueAnimator.ofInt(heights);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                view.getLayoutParams().height = (Integer) animation.getAnimatedValue();
                view.requestLayout();
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(visibility);
                animator = null;
            }
        });
        animator.start();
    }
}
