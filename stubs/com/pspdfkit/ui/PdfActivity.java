// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui;

import android.content.Intent;
import android.graphics.PointF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.UserInterfaceViewMode;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.framework.RedoEditFailedException;
import com.pspdfkit.framework.UndoEditFailedException;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Shows the document of the Intent ({@link PdfActivityIntentBuilder}) in a {@link PdfFragment}, in the layout of
 * the configuration (which holds a container with id pspdf__activity_fragment_container) or a plain one. The
 * document is opened after the activity's own onCreate has run; the activity is a DocumentListener of its fragment.
 */
public class PdfActivity extends AppCompatActivity implements DocumentListener {
    private static final String FRAGMENT_TAG = "PSPDFKit.Fragment";
    private static final int MENU_ANNOTATIONS = 0x7f0f0001;
    private static final int MENU_SHARE = 0x7f0f0002;
    private static final int[][] TOOLS = {
            {R.id.pspdf__annotation_creation_toolbar_item_ink, R.string.pspdf__annotation_type_ink, AnnotationType.INK.ordinal()},
            {R.id.pspdf__annotation_creation_toolbar_item_line, R.string.pspdf__annotation_type_line, AnnotationType.LINE.ordinal()},
            {R.id.pspdf__annotation_creation_toolbar_item_circle, R.string.pspdf__annotation_type_circle, AnnotationType.CIRCLE.ordinal()},
            {R.id.pspdf__annotation_creation_toolbar_item_polygon, R.string.pspdf__annotation_type_polygon, AnnotationType.POLYGON.ordinal()},
            {R.id.pspdf__annotation_creation_toolbar_item_freetext, R.string.pspdf__annotation_type_freetext, AnnotationType.FREETEXT.ordinal()},
            {R.id.pspdf__annotation_creation_toolbar_item_note, R.string.pspdf__annotation_type_note, AnnotationType.NOTE.ordinal()}};

    private PdfActivityConfiguration configuration;
    private PdfFragment fragment;
    private ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener toolbarListener;
    private AnnotationCreationToolbar creationToolbar;
    private UserInterfaceViewMode userInterfaceViewMode;
    private boolean userInterfaceVisible = true;

    private final AnnotationManager.OnAnnotationCreationModeChangeListener toolbarLifecycle =
            new AnnotationManager.OnAnnotationCreationModeChangeListener() {
                @Override
                public void onEnterAnnotationCreationMode(AnnotationCreationController controller) {
                    creationToolbar = new AnnotationCreationToolbar(PdfActivity.this);
                    creationToolbar.setLayoutParams(new ToolbarCoordinatorLayout.LayoutParams(ToolbarCoordinatorLayout.LayoutParams.Position.TOP,
                            EnumSet.of(ToolbarCoordinatorLayout.LayoutParams.Position.TOP)));
                    creationToolbar.setMenuItems(creationToolbarItems());
                    if (toolbarListener != null) toolbarListener.onPrepareContextualToolbar(creationToolbar);
                    // Docked at the top the items stand in a row, at a side in a column; each a plain button with its title.
                    creationToolbar.setOrientation(creationToolbar.getLayoutParams().height == ViewGroup.LayoutParams.MATCH_PARENT
                            ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
                    for (ContextualToolbarMenuItem item : creationToolbar.getMenuItems()) {
                        Button button = new Button(PdfActivity.this);
                        button.setId(item.getId());
                        button.setText(item.getTitle());
                        button.setOnClickListener(v -> onCreationToolbarItemClicked(item.getId()));
                        creationToolbar.addView(button);
                    }
                    addContentView(creationToolbar, creationToolbar.getLayoutParams());
                    if (toolbarListener != null) toolbarListener.onDisplayContextualToolbar(creationToolbar);
                }

                @Override
                public void onChangeAnnotationCreationMode(AnnotationCreationController controller) {}

                @Override
                public void onExitAnnotationCreationMode(AnnotationCreationController controller) {
                    if (creationToolbar != null) ((ViewGroup) creationToolbar.getParent()).removeView(creationToolbar);
                    if (toolbarListener != null && creationToolbar != null) toolbarListener.onRemoveContextualToolbar(creationToolbar);
                    creationToolbar = null;
                }
            };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        configuration = (PdfActivityConfiguration) getIntent().getSerializableExtra(PdfActivityIntentBuilder.EXTRA_CONFIGURATION);
        if (configuration == null) configuration = new PdfActivityConfiguration.Builder(this).build();
        setContentView(configuration.getLayout() != 0 ? configuration.getLayout() : R.layout.pspdf__pdf_activity);
        if (configuration.getTitle() != null) setTitle(configuration.getTitle());
        userInterfaceViewMode = configuration.getUserInterfaceViewMode();
        userInterfaceVisible = userInterfaceViewMode != UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_HIDDEN;

        fragment = (PdfFragment) getSupportFragmentManager().findFragmentByTag(FRAGMENT_TAG);
        if (fragment == null) {
            fragment = new PdfFragment();
            View container = findViewById(R.id.pspdf__activity_fragment_container);
            if (container != null) {
                getSupportFragmentManager().beginTransaction().add(container.getId(), fragment, FRAGMENT_TAG).commitNow();
            } else {
                getSupportFragmentManager().beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
            }
        }
        fragment.setConfiguration(configuration.getConfiguration());
        fragment.addDocumentListener(this);
        fragment.addOnAnnotationCreationModeChangeListener(toolbarLifecycle);
        new Handler(Looper.getMainLooper()).post(this::loadDocument);
    }

    private void loadDocument() {
        if (isFinishing() || isDestroyed() || fragment.getDocument() != null) return;
        Uri uri = getIntent().getParcelableExtra(PdfActivityIntentBuilder.EXTRA_URI);
        try {
            if (uri == null) throw new IllegalArgumentException("No document Uri in the Intent.");
            fragment.setDocument(PdfDocumentLoader.openDocument(this, uri));
        } catch (RuntimeException e) {
            fragment.notifyDocumentLoadFailed(e);
        }
    }

    @Override
    protected void onDestroy() {
        if (fragment != null) {
            fragment.removeDocumentListener(this);
            fragment.removeOnAnnotationCreationModeChangeListener(toolbarLifecycle);
        }
        super.onDestroy();
    }

    private List<ContextualToolbarMenuItem> creationToolbarItems() {
        List<ContextualToolbarMenuItem> items = new ArrayList<>();
        for (int[] tool : TOOLS) {
            if (fragment.getConfiguration().isAnnotationEditable(AnnotationType.values()[tool[2]])) {
                items.add(new ContextualToolbarMenuItem(tool[0], getString(tool[1])));
            }
        }
        if (fragment.getConfiguration().isUndoEnabled()) {
            items.add(new ContextualToolbarMenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo, getString(R.string.pspdf__undo)));
        }
        if (fragment.getConfiguration().isRedoEnabled()) {
            items.add(new ContextualToolbarMenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo, getString(R.string.pspdf__redo)));
        }
        return items;
    }

    /** Undo and redo take back and put back the last drawing; a tool item switches to its tool. */
    private void onCreationToolbarItemClicked(int id) {
        try {
            if (id == R.id.pspdf__annotation_creation_toolbar_item_undo) fragment.undoManager.undo();
            if (id == R.id.pspdf__annotation_creation_toolbar_item_redo) fragment.undoManager.redo();
        } catch (UndoEditFailedException | RedoEditFailedException e) {
            return; // nothing to take back or put back
        }
        for (int[] tool : TOOLS) {
            if (tool[0] == id) fragment.enterAnnotationCreationMode(AnnotationTool.fromAnnotationType(AnnotationType.values()[tool[2]]));
        }
    }

    public PdfFragment getPdfFragment() { return fragment; }

    /** Null until the document has loaded. */
    public PdfDocument getDocument() { return fragment == null ? null : fragment.getDocument(); }

    public PdfActivityConfiguration getConfiguration() { return configuration; }

    public void setOnContextualToolbarLifecycleListener(ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener listener) {
        toolbarListener = listener;
    }

    /**
     * The animated flag is ignored in this stub, which shows or hides only the action bar at once,
     * unlike PSPDFKit's PdfActivity, which animates the change when the flag is true.
     */
    public void setUserInterfaceVisible(boolean visible, boolean animated) {
        userInterfaceVisible = visible;
        if (getSupportActionBar() != null) {
            if (visible) getSupportActionBar().show(); else getSupportActionBar().hide();
        }
    }

    public void setUserInterfaceViewMode(UserInterfaceViewMode mode) {
        userInterfaceViewMode = mode;
        if (mode == UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_HIDDEN) setUserInterfaceVisible(false, false);
        else if (mode == UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_VISIBLE) setUserInterfaceVisible(true, false);
    }

    /** Hook for subclasses: the layout switched between compact and wide. */
    public void onChangeCompactView() {}

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        List<AnnotationType> editable = configuration.getConfiguration().getEditableAnnotationTypes();
        if (configuration.getConfiguration().isAnnotationEditingEnabled() && !editable.equals(java.util.Collections.singletonList(AnnotationType.NONE))) {
            menu.add(Menu.NONE, MENU_ANNOTATIONS, Menu.NONE, R.string.pspdf__annotations).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }
        if (configuration.isShareEnabled()) menu.add(Menu.NONE, MENU_SHARE, Menu.NONE, R.string.pspdf__share);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == MENU_ANNOTATIONS) {
            if (fragment.isInAnnotationCreationMode()) fragment.exitCurrentlyActiveMode();
            else fragment.enterAnnotationCreationMode();
            return true;
        }
        if (item.getItemId() == MENU_SHARE && getDocument() != null) {
            Intent share = new Intent(Intent.ACTION_SEND).setType("application/pdf")
                    .putExtra(Intent.EXTRA_STREAM, getDocument().getUri()).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            startActivity(Intent.createChooser(share, getString(R.string.pspdf__share)));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onDocumentLoaded(PdfDocument document) {}

    @Override
    public void onDocumentLoadFailed(Throwable exception) {}

    @Override
    public boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions) { return false; }

    @Override
    public void onDocumentSaved(PdfDocument document) {}

    @Override
    public void onDocumentSaveFailed(PdfDocument document, Throwable exception) {}

    @Override
    public void onDocumentSaveCancelled(PdfDocument document) {}

    @Override
    public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation) {
        return false;
    }

    @Override
    public boolean onDocumentClick() { return false; }

    @Override
    public void onPageChanged(PdfDocument document, int pageIndex) {}

    @Override
    public void onDocumentZoomed(PdfDocument document, int pageIndex, float scaleFactor) {}

    @Override
    public void onPageUpdated(PdfDocument document, int pageIndex) {}
}
