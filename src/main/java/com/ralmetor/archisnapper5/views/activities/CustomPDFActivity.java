/*
 * Shows a PDF and draws a document's checklist items as coloured round text markers. Users can
 * place, move, delete or add extra locations for those markers, and all positions are kept in
 * Realm. The static showDocument methods build the viewer configuration and intent extras.
 * onCreate reads those extras into the mode fields, opens Realm and wires up the side drawer and
 * the filter dialog. onDocumentLoaded, onResume and every edit call redrawAnnotations, which
 * removes all annotations from every page and rebuilds the markers from Realm. Positions are
 * stored as page fractions with y measured from the top, and the four db/pdf helpers convert them
 * to and from PDF points.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.PSPDFKit;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.configuration.activity.UserInterfaceViewMode;
import com.pspdfkit.configuration.rendering.PageRenderConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.exceptions.PSPDFKitException;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.pspdfkit.ui.PdfFragmentBridge;
import com.pspdfkit.ui.note.AnnotationNoteHinter;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.ui.toolbar.AnnotationCreationToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbar;
import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;
import com.pspdfkit.ui.toolbar.ToolbarCoordinatorLayout;
import com.pspdfkit.utils.Size;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistLocation;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.helpers.DialogCheckListPdfAnnotation;
import com.ralmetor.archisnapper5.helpers.FiltersDialogReports;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterPdfChecklistItem;
import com.ralmetor.archisnapper5.views.base.MyCustomGrouping;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;

import io.realm.Realm;
import io.realm.RealmList;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also receives the dialog callbacks for filters and marker options, so tapped markers and filter
 * changes come back here to be handled.
 */
public class CustomPDFActivity extends PdfActivity implements FiltersDialogReports.FilterDialogListener,
        DialogCheckListPdfAnnotation.OnDialogButtonClickListener {

    /**
     * Holds the checklist side list; it is locked closed in read-only, save-image and single-item
     * modes.
     */
    private DrawerLayout drawerLayout;
    /**
     * Opens the drawer from the start edge; it is hidden in every mode except visit mode.
     */
    private ImageView fakeToolbarButton;
    /**
     * Set only after the user confirms the relocate prompt; the next page click moves the item or
     * location named by this annotation and then sets it back to null.
     */
    private Annotation relocateAnnotation = null;
    /**
     * Request codes that let onRequestPermissionsResult and onActivityResult tell a permission
     * reply from a return after sharing.
     */
    private static final int REQUEST_READ = 1;
    private static final int REQUEST_WRITE = 2;
    private static final int REQUEST_AFTER_SHARE = 3;
    /**
     * Looked up in onCreate by the "document_id" extra; stays null when that extra is missing or
     * not positive.
     */
    private Document currentDocument;
    /**
     * Set only when a "visit_id" extra is given; it enables the side list, the filter counts and
     * the visit branch of page clicks.
     */
    private Visit currentVisit;
    /**
     * Created only together with currentVisit; redrawAnnotations gives it the filtered list and
     * the full list.
     */
    private AdapterPdfChecklistItem sideMenuChecklistAdapter;
    /**
     * From "save_image_mode": redrawAnnotations and page clicks are skipped, and the menu offers
     * export to a bitmap.
     */
    private boolean mSaveImageMode = false;
    /**
     * From "view_mode": page clicks are ignored and only close and share are shown.
     */
    private boolean isReadOnlyMode = false;
    /**
     * Set when an export starts so that a second tap on save cannot start another render.
     */
    private boolean inSavingProcess = false;
    /**
     * Opened lazily wherever it is still null and closed and cleared in onDestroy; the
     * transactions in this class run on this instance.
     */
    private Realm realm;
    /**
     * From "multiple_locations_mode": taps add extra locations to currentChecklistItem instead of
     * moving its main marker.
     */
    private boolean multipleLocationsMode = false;
    /**
     * Static and set by showDocument before the activity starts; shareDocument only proceeds when
     * it is non-null.
     */
    private static Document curDocument;

    /**
     * From "receiverTag"; saveAsBitmap sends the JPEG bytes to it with result code 1.
     */
    private ResultReceiver resultReceiver;
    private TransparentProgressDialog loadingDialog;

    /**
     * From "pdf_temp_name"; when non-null, it replaces the computed label on every marker drawn.
     */
    private String annotationContent = null;
    /**
     * Uuid of the drawer item whose markers a repeated tap is stepping through; null when no cycle
     * is active.
     */
    private String selectedChecklistItemFromDrawerUuid;
    /**
     * From "checklist_item_id"; when set, clicks edit only this item's position or locations.
     */
    private ChecklistItem currentChecklistItem;

    /**
     * Maps the uuid of each visit item without a first-seen label to its index among such items;
     * it is rebuilt on every redraw and used to pick marker labels.
     */
    private HashMap<String, Integer> newAnnotationItems = new HashMap<>();
    /**
     * Reused helper that shows the options for a tapped marker and calls back through the onClick
     * methods below.
     */
    private DialogCheckListPdfAnnotation dialogAnnotation = new DialogCheckListPdfAnnotation();

    /**
     * Page position of the last accepted click; onPageUpdated hides the loading dialog once an
     * annotation covers it.
     */
    private PointF lastClickedPoint;
    /**
     * Step in the drawer zoom cycle: 0 zooms to the main marker, and k zooms to location k-1.
     */
    private int selectedCheckListLoopPosition;

    /**
     * Static site uuid set by showDocument and passed to the assignee and section list screens.
     */
    private static String siteUuid;

    /**
     * Counter for fallback numbering within one redraw; -1 means not started, and it is reset
     * after each visit redraw.
     */
    private int minCiPosition = -1;

    /**
     * Acts only on the button being checked, so unchecking the previous status does nothing; the
     * button's tag holds the status string.
     */
    private CompoundButton.OnCheckedChangeListener onStatusChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            if(isChecked) {
                String status = (String) compoundButton.getTag();
                try {
                    // Stored filters are read as JSON, changed under one key and written back; a
                    // JSONException is logged and the redraw still runs.
                    JSONObject currentJsonObject = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                    currentJsonObject.put("status", status);
                    Timber.d("fatal -> toString #2");
                    ManagerSharedPreferences.setObservationsFilters(currentJsonObject.toString());
                    Timber.d("fatal -> toString #2");
                } catch (JSONException e) {
                    Timber.e(e);
                }
                redrawAnnotations();
            }
        }
    };

    /**
     * Writes the typed text under the "name" key of the stored observation filters and redraws at
     * once, so markers update on every keystroke.
     */
    private TextWatcher onNameChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Timber.d("fatal -> toString #3");
            String name = s.toString();
            Timber.d("fatal -> toString #3");
            try {
                JSONObject currentJsonObject = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                currentJsonObject.put("name", name);
                Timber.d("fatal -> toString #4");
                ManagerSharedPreferences.setObservationsFilters(currentJsonObject.toString());
                Timber.d("fatal -> toString #4");
            } catch (JSONException e) {
                Timber.e(e);
            }
            redrawAnnotations();
        }
    };
    /**
     * Same as the name watcher but stores the text under the "contact" key.
     */
    private TextWatcher onContactChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Timber.d("fatal -> toString #5");
            String name = s.toString();
            Timber.d("fatal -> toString #5");
            try {
                JSONObject currentJsonObject = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                currentJsonObject.put("contact", name);
                Timber.d("fatal -> toString #6");
                ManagerSharedPreferences.setObservationsFilters(currentJsonObject.toString());
                Timber.d("fatal -> toString #6");
            } catch (JSONException e) {
                Timber.e(e);
            }
            redrawAnnotations();
        }
    };

    /**
     * Same as the name watcher but stores the text under the "section" key.
     */
    private TextWatcher onSectionChangeListener = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            Timber.d("fatal -> toString #7");
            String name = s.toString();
            Timber.d("fatal -> toString #7");
            try {
                JSONObject currentJsonObject = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                currentJsonObject.put("section", name);
                Timber.d("fatal -> toString #8");
                ManagerSharedPreferences.setObservationsFilters(currentJsonObject.toString());
                Timber.d("fatal -> toString #8");
            } catch (JSONException e) {
                Timber.e(e);
            }
            redrawAnnotations();
        }
    };

    /**
     * Sets the static document and site fields, checks that the URI is usable, and builds a viewer
     * configuration in which annotation autosave is off. It then puts the mode flags into the
     * intent and starts this activity; pdfName becomes the fixed label for every marker.
     */
    public static void showDocument(Context context, Document document, ChecklistItem checklistItem, String visitUUID,
                                    boolean saveImageMode, ResultReceiver receiver, boolean viewMode, boolean multipleLocations, String pdfName) {
        Timber.d("fatal -> showDocument v1");
        final List<AnnotationType> annotationTypes = new ArrayList<>();
        annotationTypes.add(AnnotationType.CIRCLE);
        annotationTypes.add(AnnotationType.INK);
        annotationTypes.add(AnnotationType.LINE);
        annotationTypes.add(AnnotationType.POLYGON);

        // Free text and redaction can only be edited in save-image mode; in other modes only
        // shapes and ink can be edited.
        if (saveImageMode) {
            annotationTypes.add(AnnotationType.FREETEXT);
            annotationTypes.add(AnnotationType.REDACT);
        }

        // These statics are assigned before the URI check, so they change even when the viewer
        // never opens.
        curDocument = document;
        siteUuid = document.getSite().getUuid();

        final Uri myDocumentUri = document.getUri(context);
        // Checks Uri.EMPTY by reference, which matches the shared constant instance.
        if (myDocumentUri == null || myDocumentUri == Uri.EMPTY) {
            Toast.makeText(context, R.string.cant_open_pdf, Toast.LENGTH_SHORT).show();
            return;
        }

        // With autosave off, the markers that redrawAnnotations adds are not saved into the PDF
        // file automatically.
        final PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(context)
                .editableAnnotationTypes(annotationTypes)
                .autosaveEnabled(false)
                .restoreLastViewedPage(false)
                .setAnnotationNoteHintingEnabled(false)
                .layout(R.layout.activity_custom_pdf).build();

        Intent intent;

        intent = PdfActivityIntentBuilder.fromUri(context, myDocumentUri)
                .configuration(configuration)
                .activityClass(CustomPDFActivity.class)
                .build();

        // onCreate reads this back as annotationContent.
        intent.putExtra("pdf_temp_name", pdfName);
        intent.putExtra("document_id", document.getId());
        if(checklistItem != null) {
            intent.putExtra("checklist_item_id", checklistItem.getUuid());
        }
        if (!TextUtils.isEmpty(visitUUID)) {
            intent.putExtra("visit_id", visitUUID);
        }
        intent.putExtra("username", context.getString(R.string.user));
        if (receiver != null) {
            intent.putExtra("receiverTag", receiver);
        }
        if (saveImageMode) {
            intent.putExtra("save_image_mode", true);
        }
        if (viewMode) {
            intent.putExtra("view_mode", true);
        }
        if(multipleLocations) {
            intent.putExtra("multiple_locations_mode", true);
        }
        // If the PSPDFKit caches cannot be cleared, the launch is abandoned and a toast is shown.
        try {
            PSPDFKit.clearCaches(context, true);
        } catch (final PSPDFKitException exception) {
            Timber.e(exception);
            Toast.makeText(context, R.string.pdf_viewer_is_not_available_please_try_again_later, Toast.LENGTH_SHORT).show();
            return;
        }
        // NEW_TASK lets the caller's context be any Context, not only an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Timber.d("fatal -> startActivity (CustomPDFActivity)");
        context.startActivity(intent);
    }

    /**
     * Same as the overload above, but without "pdf_temp_name", so marker labels are computed per
     * item.
     */
    public static void showDocument(Context context, Document document, ChecklistItem checklistItem, String visitUUID,
                                    boolean saveImageMode, ResultReceiver receiver, boolean viewMode, boolean multipleLocations) {
        Timber.d("fatal -> showDocument v2");
        final List<AnnotationType> annotationTypes = new ArrayList<>();
        annotationTypes.add(AnnotationType.CIRCLE);
        annotationTypes.add(AnnotationType.INK);
        annotationTypes.add(AnnotationType.LINE);
        annotationTypes.add(AnnotationType.POLYGON);

        if (saveImageMode) {
            annotationTypes.add(AnnotationType.FREETEXT);
            annotationTypes.add(AnnotationType.REDACT);
        }

        curDocument = document;
        siteUuid = document.getSite().getUuid();

        final Uri myDocumentUri = document.getUri(context);
        if (myDocumentUri == null || myDocumentUri == Uri.EMPTY) {
            Toast.makeText(context, R.string.cant_open_pdf, Toast.LENGTH_SHORT).show();
            return;
        }

        final PdfActivityConfiguration configuration = new PdfActivityConfiguration.Builder(context)
                .editableAnnotationTypes(annotationTypes)
                .autosaveEnabled(false)
                .restoreLastViewedPage(false)
                .setAnnotationNoteHintingEnabled(false)
                .layout(R.layout.activity_custom_pdf).build();

        Intent intent;

        intent = PdfActivityIntentBuilder.fromUri(context, myDocumentUri)
                .configuration(configuration)
                .activityClass(CustomPDFActivity.class)
                .build();

        intent.putExtra("document_id", document.getId());
        if(checklistItem != null) {
            intent.putExtra("checklist_item_id", checklistItem.getUuid());
        }
        if (!TextUtils.isEmpty(visitUUID)) {
            intent.putExtra("visit_id", visitUUID);
        }
        intent.putExtra("username", context.getString(R.string.user));
        if (receiver != null) {
            intent.putExtra("receiverTag", receiver);
        }
        if (saveImageMode) {
            intent.putExtra("save_image_mode", true);
        }
        if (viewMode) {
            intent.putExtra("view_mode", true);
        }
        if(multipleLocations) {
            intent.putExtra("multiple_locations_mode", true);
        }
        try {
            PSPDFKit.clearCaches(context, true);
        } catch (final PSPDFKitException exception) {
            Timber.e(exception);
            Toast.makeText(context, R.string.pdf_viewer_is_not_available_please_try_again_later, Toast.LENGTH_SHORT).show();
            return;
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.d("fatal -> onCreate");
        // The loading dialog must exist before the first page click calls showLoadingDialog.
        initProgressDialog();
        drawerLayout = findViewById(R.id.pdf_drawer_layout);
        RecyclerView recyclerView = findViewById(R.id.recycler_pdf_items);
        resultReceiver = getIntent().getParcelableExtra("receiverTag");
        fakeToolbarButton = findViewById(R.id.fakeToolbarButton);

        fakeToolbarButton.setOnClickListener(view -> drawerLayout.openDrawer(Gravity.START));

        // The contextual toolbar goes on the left in portrait and at the top in landscape. The
        // creation toolbar gets custom grouping, and other toolbars lose the item titled "Note".
        setOnContextualToolbarLifecycleListener(new ToolbarCoordinatorLayout.OnContextualToolbarLifecycleListener() {
            @Override
            public void onPrepareContextualToolbar(ContextualToolbar toolbar) {
                Timber.i("--- files  onCreate onPrepareContextualToolbar: ");
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    toolbar.setLayoutParams(new ToolbarCoordinatorLayout.LayoutParams(
                            ToolbarCoordinatorLayout.LayoutParams.Position.LEFT,
                            EnumSet.of(ToolbarCoordinatorLayout.LayoutParams.Position.LEFT)));
                } else {
                    toolbar.setLayoutParams(new ToolbarCoordinatorLayout.LayoutParams(
                            ToolbarCoordinatorLayout.LayoutParams.Position.TOP,
                            EnumSet.of(ToolbarCoordinatorLayout.LayoutParams.Position.TOP)));
                }
                if(toolbar instanceof AnnotationCreationToolbar) {
                    toolbar.setMenuItemGroupingRule(new MyCustomGrouping(toolbar.getContext()));
                } else {
                    Timber.i("--- files  onCreate onPrepareContextualToolbar: ");
                    for(ContextualToolbarMenuItem item : toolbar.getMenuItems()) {
                        if(item.getTitle() != null && Objects.equals(item.getTitle(), "Note")) {
                            // Removes from the returned list and sets it back, then breaks,
                            // because iterating further over a list just changed would not be
                            // valid.
                            List<ContextualToolbarMenuItem> contextToolbarMenuItems = toolbar.getMenuItems();
                            contextToolbarMenuItems.remove(item);
                            toolbar.setMenuItems(contextToolbarMenuItems);
                            break;
                        }
                    }
                    Timber.i("--- files  onCreate onPrepareContextualToolbar: end ");
                }
            }

            @Override
            public void onDisplayContextualToolbar(ContextualToolbar toolbar) {

            }

            @Override
            public void onRemoveContextualToolbar(ContextualToolbar toolbar) {

            }
        });

        // Annotations created in the viewer carry the app name as their creator.
        PSPDFKitPreferences.get(this).setAnnotationCreator(getString(R.string.flavoured_app_name));

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        // A default of 0 skips the lookup, which leaves currentDocument null.
        int documentId = getIntent().getIntExtra("document_id", 0);

        if(documentId > 0) {
            currentDocument = realm.where(Document.class).equalTo("id", documentId).findFirst();
        }

        final String checklistItemId = getIntent().getStringExtra("checklist_item_id");
        if(checklistItemId != null) {
           currentChecklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checklistItemId).findFirst();
        }
        annotationContent = getIntent().getStringExtra("pdf_temp_name");
        mSaveImageMode = getIntent().getBooleanExtra("save_image_mode", false);
        isReadOnlyMode = getIntent().getBooleanExtra("view_mode", false);
        multipleLocationsMode = getIntent().getBooleanExtra("multiple_locations_mode", false);

        setUserInterfaceVisible(true, false);

        String visitUUID = getIntent().getStringExtra("visit_id");
        // The side list is built only for a visit; tapping a row calls onItemFromToolbarClicked to
        // zoom to that item's markers.
        if (!TextUtils.isEmpty(visitUUID)) {
            currentVisit = realm.where(Visit.class).equalTo("uuid", visitUUID).findFirst();

            sideMenuChecklistAdapter = new AdapterPdfChecklistItem(currentDocument.getChecklistitemsForVisit(currentVisit),
                    this::onItemFromToolbarClicked);
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());
            recyclerView.setAdapter(sideMenuChecklistAdapter);
            recyclerView.setLayoutManager(layoutManager);
            recyclerView.addItemDecoration(dividerItemDecoration);
        }

        findViewById(R.id.side_pdf_menu_observations_filter_button).setOnClickListener(view ->
                FiltersDialogReports.showObservationsFiltersDialog(this, onStatusChangeListener, onNameChangeListener, this));

        final RelativeLayout mainContent = findViewById(R.id.mainContent);

        // While the drawer slides, the main content moves by drawer width times slide offset; for
        // example, a 300 px drawer half open shifts it by 150 px.
        final ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(
                this,                  /* host Activity */
                drawerLayout,         /* DrawerLayout object */
                R.string.flavoured_app_name,
                R.string.flavoured_app_name) {
            public void onDrawerSlide(View mDrawer, float slide) {
                super.onDrawerSlide(mDrawer, slide);
                float moveFactor = (mDrawer.getWidth() * slide);
                mainContent.setTranslationX(moveFactor);
            }

            public void onDrawerClosed(View view) {
                super.onDrawerClosed(view);
            }
        };

        // Set the drawer toggle as the DrawerListener
        drawerLayout.addDrawerListener(mDrawerToggle);
        // A transparent scrim leaves the PDF fully visible while the drawer is open.
        drawerLayout.setScrimColor(Color.TRANSPARENT);
        // The note hint icons are removed while an annotation is selected and added back when it
        // is deselected.
        final AnnotationNoteHinter noteHinter = new AnnotationNoteHinter(drawerLayout.getContext());

        getPdfFragment().addOnAnnotationSelectedListener(new AnnotationManager.OnAnnotationSelectedListener() {
            @Override
            public void onAnnotationSelected(Annotation annotation, boolean fromUser) {
                Timber.i("--- files  onCreate onAnnotationSelected: ");
                getPdfFragment().removeDrawableProvider(noteHinter);
            }
            @Override
            public boolean onPrepareAnnotationSelection(@NonNull AnnotationSelectionController controller, @NonNull Annotation annotation, boolean fromUser) {
                return true;
            }
        });
        getPdfFragment().addOnAnnotationDeselectedListener((annotation, fromUser) -> getPdfFragment().addDrawableProvider(noteHinter));
        Timber.i("--- files  onCreate end: ");
    }

    /**
     * Redraws only when a document is already loaded, so that filter or data changes made on other
     * screens show up when the user returns; the first draw comes from onDocumentLoaded.
     */
    @Override
    protected void onResume() {
        super.onResume();
        Timber.i("--- files  onCreate start: ");
        if(getDocument() != null) {
            redrawAnnotations();
        }
        Timber.i("--- files  onCreate end: ");
    }

    /**
     * Clears the PDF caches and the static assignee and section filters, then closes Realm before
     * calling super.
     */
    @Override
    protected void onDestroy() {
        PSPDFKit.clearCaches(this, true);
        clearFilterParams();
        if (realm != null) {
            realm.close();
            realm = null;
        }
        super.onDestroy();
    }

    private void clearFilterParams() {
        CommonListActivity.filterAssigneeList.clear();
        CommonListActivity.filterSectionList.clear();
    }

    private float getMoveFactorDivider() {
        if (AndroidExtensionsKt.isPortraitOrientation(this)) {
            return 2.4f;
        }

        return 3.7f;
    }

    /**
     * Each tap on the same drawer row zooms to the next marker of the item. For example, with two
     * locations, tap 1 zooms to the main marker, tap 2 to location 0, tap 3 to location 1 and
     * resets the cycle, and tap 4 starts again at the main marker. Nothing happens when the item's
     * main marker is on no page.
     */
    private void onItemFromToolbarClicked(ChecklistItem clickedChecklistItem) {
        if(clickedChecklistItem == null) return;

        int docPageCount = getDocument().getPageCount();

        for (int i = 0; i < docPageCount; i++) {
            for (Annotation annotation : getAnnotationsAssociatedWithCheckListItem(clickedChecklistItem, i)) {
                if(!TextUtils.isEmpty(annotation.getName())) {
                    if(annotation.getName().equals(clickedChecklistItem.getUuid())) {
                        if(TextUtils.isEmpty(selectedChecklistItemFromDrawerUuid)) {
                            selectedChecklistItemFromDrawerUuid = clickedChecklistItem.getUuid();
                            selectedCheckListLoopPosition = 0;
                        } else if(!selectedChecklistItemFromDrawerUuid.equals(clickedChecklistItem.getUuid())) {
                            clearSelectionForChecklistOnPdf();
                            selectedChecklistItemFromDrawerUuid = clickedChecklistItem.getUuid();
                        }

                        // The position is read before it is advanced, so the current tap uses the
                        // old step.
                        if(selectedCheckListLoopPosition == 0) {
                            zoomToPosition(clickedChecklistItem);
                        } else {
                            zoomToPosition(clickedChecklistItem, selectedCheckListLoopPosition);
                        }

                        int locationsSize = clickedChecklistItem.getChecklistLocations().size();
                        // When position equals the location count, the last location has just been
                        // shown, so the cycle is reset.
                        if(selectedCheckListLoopPosition == locationsSize) {
                            clearSelectionForChecklistOnPdf();
                        } else {
                            selectedCheckListLoopPosition = selectedCheckListLoopPosition + 1;
                        }
                        break;
                    }
                }
            }
        }
    }

    /**
     * Converts the item's stored fractions to PDF points and zooms its page at scale 5 with a 0 ms
     * duration, so there is no animation.
     */
    private void zoomToPosition(ChecklistItem clickedChecklistItem) {
        int pdfX = (int) dbXtoPdfX(clickedChecklistItem.getMarkerX(), clickedChecklistItem.getMarkerPage());
        int pdfY = (int) dbYtoPdfY(clickedChecklistItem.getMarkerY(), clickedChecklistItem.getMarkerPage());
        getPdfFragment().zoomTo(pdfX, pdfY, clickedChecklistItem.getMarkerPage(), 5, 0L);
    }

    private void zoomToPosition(ChecklistItem clickedChecklistItem, int position) {
        if(CommonExtensionsKt.isNullOrEmpty(clickedChecklistItem.getChecklistLocations())) return;

        // The position is shifted by one because step 1 stands for the first location.
        ChecklistLocation checklistLocation = clickedChecklistItem.getChecklistLocations().get(position - 1);
        int pdfX = (int) dbXtoPdfX(checklistLocation.getMarkerX(), checklistLocation.getMarkerPage());
        int pdfY = (int) dbYtoPdfY(checklistLocation.getMarkerY(), checklistLocation.getMarkerPage());
        getPdfFragment().zoomTo(pdfX, pdfY, checklistLocation.getMarkerPage(), 5, 0L);
    }

    private void clearSelectionForChecklistOnPdf() {
        selectedChecklistItemFromDrawerUuid = null;
        selectedCheckListLoopPosition = 0;
    }

    /**
     * Annotation names hold the uuid of an item or of one of its locations, so this collects all
     * markers of the item on one page.
     */
    @NonNull
    private List<Annotation> getAnnotationsAssociatedWithCheckListItem(ChecklistItem checklistItem, int pageIndex) {
        final List<Annotation> checklistAnnotations = new ArrayList<>();
        final List<Annotation> annotations = getDocument().getAnnotationProvider().getAnnotations(pageIndex);

        List<String> pairedAnnotationUuids = new ArrayList<>();
        pairedAnnotationUuids.add(checklistItem.getUuid());
        for (ChecklistLocation cl : checklistItem.getChecklistLocations()) {
            pairedAnnotationUuids.add(cl.getUuid());
        }

        for (Annotation curAnnotation : annotations) {
            if (pairedAnnotationUuids.contains(curAnnotation.getName())) {
                checklistAnnotations.add(curAnnotation);
            }
        }

        return checklistAnnotations;
    }

    private void redrawAnnotations() {
       // Skipped in save-image mode, so annotations drawn for the export are not wiped.
       if (mSaveImageMode) return;

        Timber.i("Redraw annotations");
        final PdfDocument pdfDocument = getDocument();

        int pageCount = pdfDocument.getPageCount();
        for (int i = 0; i < pageCount; i++) {
            // Every annotation on every page is removed, not only markers created here, and the
            // view is notified so the removal shows at once.
            for (Annotation annotation : pdfDocument.getAnnotationProvider().getAnnotations(i)) {
                pdfDocument.getAnnotationProvider().removeAnnotationFromPage(annotation);
                getPdfFragment().notifyAnnotationHasChanged(annotation);
            }
        }
        int unfilteredCount = currentDocument.getChecklistitemsForVisit(currentVisit).size();
        newAnnotationItems.clear();
        int count = 0;
        // Items without a first-seen label are numbered in list order; for example, with items A
        // (labelled), B and C, B gets 0 and C gets 1.
        for (ChecklistItem checklistItem : currentDocument.getChecklistitemsForVisit(currentVisit)) {
            if (checklistItem.getFirstSeenLabel() != null && !checklistItem.getFirstSeenLabel().isEmpty()) continue;
            Timber.e("--- getFirstSeenLabel text: " + checklistItem.getUuid() + "  position: " + count);
            newAnnotationItems.put(checklistItem.getUuid(), count);
            count++;
        }

        // The filtered list decides which markers are drawn; the unfiltered size is used only for
        // the counts.
        List<ChecklistItem> checklistitemsForVisit = currentDocument.getFilteredChecklistitemsForVisit(currentVisit);
        int filteredCount = checklistitemsForVisit.size();

        final ButtonBlueImage buttonFilters = findViewById(R.id.side_pdf_menu_observations_filter_button);
        // For example, 4 of 7 items passing the filter shows "Filter (4/7)" in yellow; when
        // nothing is filtered out the button is blue.
        if (filteredCount < unfilteredCount) {
            buttonFilters.setText("Filter (" + filteredCount + "/" + unfilteredCount + ")");
            buttonFilters.setYellowColor();
        } else {
            buttonFilters.setText("Filter (" + filteredCount + "/" + unfilteredCount + ")");
            buttonFilters.setBlueColor();
        }

        // In single-item mode only the edited item's main marker is drawn; in multiple-locations
        // mode each of its locations is drawn with the same label.
        if(currentChecklistItem != null) {
            String stringToDraw = getAnnotationButtonText(currentChecklistItem, checklistitemsForVisit);
            if(!multipleLocationsMode) {
                addAnnotationFor(currentChecklistItem, stringToDraw);
            } else {
                addAnnotationFor(currentChecklistItem, stringToDraw);
                for(int j = 0; j < currentChecklistItem.getChecklistLocations().size(); j++){
                    addAnnotationForLocation(currentChecklistItem.getChecklistLocations().get(j), stringToDraw);
                }
            }
        }

        if (currentVisit != null) {
            // The adapter receives both the filtered list and the full list.
            sideMenuChecklistAdapter.setList(checklistitemsForVisit,
                    currentDocument.getChecklistitemsForVisit(currentVisit));

            // Each filtered item is drawn with its main marker and all its locations, and they
            // share one label.
            for (int i = 0; i < checklistitemsForVisit.size(); i++) {
                ChecklistItem ci = checklistitemsForVisit.get(i);
                String text = getAnnotationButtonText(ci, checklistitemsForVisit);
                addAnnotationFor(ci, text);
                for (int j = 0; j < ci.getChecklistLocations().size(); j++) {
                    addAnnotationForLocation(ci.getChecklistLocations().get(j), text);
                }
            }
            // Reset so the fallback numbering in getAnnotationButtonText starts again on the next
            // redraw.
            minCiPosition = -1;
        }
        // Every path that changes the data ends in this redraw, so the loading dialog shown by a
        // page click is dismissed here.
        hideLoadingDialog();
        Timber.i("--- files  redrawAnnotations");
    }

    /**
     * Picks the label in this order: the fixed pdfName label; the index-0 character when there is
     * no item; the item's first-seen label; its index in newAnnotationItems; position+1 for items
     * with a server id. The final fallback numbers the item against a count of items.
     */
    private String getAnnotationButtonText(@Nullable ChecklistItem clickedCheckListItem, List<ChecklistItem> checkListItems) {
        String text;
        int zeroPosition = 0;
        if(annotationContent != null) {
            text = annotationContent;
        } else if(clickedCheckListItem == null) {
            text = CommonUtils.characterForIndex(zeroPosition);
        } else if(!TextUtils.isEmpty(clickedCheckListItem.getFirstSeenLabel())) {
            text = clickedCheckListItem.getFirstSeenLabel();
        }else if(newAnnotationItems.containsKey(clickedCheckListItem.getUuid())) {
            // The map value is checked for null before unboxing; a null value falls back to index
            // 0.
            text = CommonUtils.characterForIndex(newAnnotationItems.get(clickedCheckListItem.getUuid()) != null ? newAnnotationItems.get(clickedCheckListItem.getUuid()) : zeroPosition);
        } else if(clickedCheckListItem.getIdFromServer() > 0L) {
            int numberPosition = clickedCheckListItem.getPosition() + 1;
            text = "" + numberPosition;
        } else {
            int uploadedItemsCount = 0;
            int position = clickedCheckListItem.getPosition() + 1;

            int numberOfItems;
            // When the edited item has a visit, the count is the number of that visit's items with
            // a server id, and the position is the item's own position+1.
            if(currentChecklistItem != null && currentChecklistItem.getVisit() != null) {
                Visit visit = currentChecklistItem.getVisit();
                if(visit.getChecklistItems() != null) {
                    List<ChecklistItem> checklistItems = visit.getChecklistItems();
                    for (ChecklistItem ci : checklistItems) {
                        if(ci.getIdFromServer() != 0L) {
                            uploadedItemsCount++;
                        }
                    }
                }
            } else {
                // Without a visit item, labels run on from the list size; for a 5-item list the
                // first call gets position 6, the next 7, and each uses a count of 5.
                if(minCiPosition == -1) {
                    minCiPosition = checkListItems.size() + 1;
                } else {
                    minCiPosition++;
                }
                position = minCiPosition;
                uploadedItemsCount = checkListItems.size();
            }
            numberOfItems = uploadedItemsCount;
            text = CommonUtils.characterForPosition(position, numberOfItems);
        }

        return text;
    }

    /**
     * Draws only items whose document id matches the open document. The fill is green-ok for "ok",
     * red for "not_ok", and blue otherwise, and the marker is named by the item uuid so clicks can
     * find it again.
     */
    private void addAnnotationFor(ChecklistItem checklistItem, String text) {
        if (currentDocument.getId() == checklistItem.getDocId()) {
            int backgroundColor = getResources().getColor(R.color.color_button_blue);
            if (checklistItem.getStatus() != null && checklistItem.getStatus().equals("ok")) {
                backgroundColor = getResources().getColor(R.color.color_ok);
            } else if (checklistItem.getStatus() != null && checklistItem.getStatus().equals("not_ok")) {
                backgroundColor = getResources().getColor(R.color.color_red);
            }
            addAnnotation(
                    checklistItem.getUuid(),
                    text,
                    backgroundColor,
                    checklistItem.getMarkerPage(),
                    checklistItem.getMarkerX(),
                    checklistItem.getMarkerY()
            );
        }
    }

    /**
     * Location markers take their colour from the parent item's status and are named by the
     * location uuid.
     */
    private void addAnnotationForLocation(ChecklistLocation checklistLocation, String text) {
        if(currentDocument.getId() == checklistLocation.getDocId()) {
            int backgroundColor = getResources().getColor(R.color.color_button_blue);
            if(checklistLocation.getChecklistItem() != null) {
                ChecklistItem parent = checklistLocation.getChecklistItem();
                if(parent.getStatus() != null && parent.getStatus().equals("ok")) {
                    backgroundColor = getResources().getColor(R.color.color_ok);
                } else if(parent.getStatus() != null && parent.getStatus().equals("not_ok")) {
                    backgroundColor = getResources().getColor(R.color.color_red);
                }
            }
            addAnnotation(
                    checklistLocation.getUuid(),
                    text,
                    backgroundColor,
                    checklistLocation.getMarkerPage(),
                    checklistLocation.getMarkerX(),
                    checklistLocation.getMarkerY()
            );
        }
    }

    /**
     * The stored x is a fraction of the page width; for example, 0.25 on a 612-point page gives
     * 153.
     */
    private float dbXtoPdfX(float dbX, int page) {
        return getDocument().getPageSize(page).width * dbX;
    }

    /**
     * The stored y is measured from the top, but PDF y grows from the bottom; for example, 0.25 on
     * a 792-point page gives 792 - 198 = 594.
     */
    private float dbYtoPdfY(float dbY, int page) {
        Size pageSize = getDocument().getPageSize(page);
        return pageSize.height - (pageSize.height * dbY);
    }

    /**
     * Inverse of dbXtoPdfX: 153 on a 612-wide page gives 0.25.
     */
    private float pdfXtoDbX(float pdfX, int page) {
        return pdfX / getDocument().getPageSize(page).width;
    }

    /**
     * Inverse of dbYtoPdfY: 594 on a 792-high page gives 1 - 0.75 = 0.25.
     */
    private float pdfYtoDbY(float pdfY, int page) {
        return 1 - (pdfY / getDocument().getPageSize(page).height);
    }

    private void addAnnotation(String name, String text, int backgroundColor, int page, float posx, float posy) {
        // A negative page shows a toast and closes the activity, because the page size lookups
        // below need a valid index.
        if(page < 0) {
            Toast.makeText(this, "Page number can't be less than 0", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        Timber.i("X:" + posx + ", Y: " + posy);
        float x = dbXtoPdfX(posx, page);
        float y = dbYtoPdfY(posy, page);

        float radius;
        // The base radius is 50 for a labelled marker and 25 for an empty label; a document
        // pointer size replaces it with twice that size. Then it is scaled by 0.55, so pointer
        // size 20 gives 40, then 22, which is a 44-point square centred on the point.
        radius = text.equals("") ? 25 : 50;

        if(currentDocument != null && currentDocument.getPointerSize() > 0) {
            radius = currentDocument.getPointerSize() * 2;
        }

        radius = radius * 0.55f;

        // The rectangle is centred on the converted point, so the stored coordinate marks the
        // middle of the marker.
        final RectF startRect = new RectF(x - radius, y - radius, x + radius, y + radius);
        final FreeTextAnnotation annotation = new FreeTextAnnotation(page, startRect, text);
        annotation.setTextStrokeColor(Color.WHITE);
        annotation.setColor(Color.WHITE);
        annotation.setFillColor(backgroundColor);
        annotation.setTextSize(11);
        // The name carries the item or location uuid that page clicks, the option dialogs and
        // deletion use to find the database record.
        annotation.setName(name);
        annotation.setAlpha(0.85f);

        getDocument().getAnnotationProvider().addAnnotationToPage(annotation);
        getPdfFragment().notifyAnnotationHasChanged(annotation);
    }

    /**
     * Called when onPageUpdated finds an annotation under the last click; it hides the loading
     * dialog.
     */
    public void onClickedAnnotationAdded() {
        hideLoadingDialog();
    }

    @Override
    public void onDocumentLoaded(@NonNull PdfDocument document) {
        // First draw once PSPDFKit has loaded the document; before this, getDocument has nothing
        // to draw on.
        redrawAnnotations();
    }

    @Override
    public boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, final PointF pagePosition,
                               final Annotation clickedAnnotation) {
        // Returns false on every path, so PSPDFKit's own click handling still runs. Read-only and
        // save-image modes return before anything is recorded.
        if(isReadOnlyMode || mSaveImageMode) return false;
        lastClickedPoint = pagePosition;
        showLoadingDialog();
        // A pending relocate comes first. The uuid is looked up as an item, then as a location,
        // and the flag is always cleared afterwards.
        if(relocateAnnotation != null) {
            if (realm == null) {
                realm = Realm.getDefaultInstance();
            }

            String uuid = relocateAnnotation.getName();
            final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", uuid).findFirst();
            if(checklistItem != null) {
                updateChecklistItemPosition(checklistItem, pagePosition, pageIndex);
            } else {
                final ChecklistLocation checklistLocation = realm.where(ChecklistLocation.class).equalTo("uuid", uuid).findFirst();
                if(checklistLocation != null) {
                    // Location relocation needs a click position; without one, nothing is written
                    // and no redraw happens.
                    if(pagePosition != null) {
                        realm.executeTransaction(realm1 -> {
                            checklistLocation.setMarkerPage(pageIndex);
                            checklistLocation.setMarkerX(pdfXtoDbX(pagePosition.x, pageIndex));
                            checklistLocation.setMarkerY(pdfYtoDbY(pagePosition.y, pageIndex));
                            checklistLocation.setDocId(currentDocument.getId());
                            realm1.copyToRealmOrUpdate(checklistLocation);
                        });
                        redrawAnnotations();
                    }
                }
            }
            relocateAnnotation = null;
        } else {
            // In single-item mode each tap moves the item's main marker to the tap position.
            if(currentChecklistItem != null && !multipleLocationsMode ) {
                updateChecklistItemPosition(currentChecklistItem, pagePosition, pageIndex);
            } else if(currentChecklistItem != null) {
                // In multiple-locations mode, tapping a named marker asks whether to delete that
                // location, and tapping empty space adds one.
                if(clickedAnnotation != null && clickedAnnotation.getName() != null) {
                    new DialogCustom()
                            .title(getString(R.string.delete_location))
                            .firstButtonText(getString(R.string.delete))
                            .secondButtonText(getString(R.string.cancel))
                            .firstButtonCallback(() -> {
                                deleteLocationForAnnotation(clickedAnnotation);
                                return Unit.INSTANCE;
                            })
                            .twoButtons()
                            .build(this)
                            .show();
                    // The dialog replaces the wait, so the loading dialog is dismissed right after
                    // the dialog is shown.
                    hideLoadingDialog();
                } else {
                    updateChecklistItemOrChecklistLocationPosition(currentChecklistItem, pagePosition, pageIndex);
                }
            } else if(currentVisit != null) {
                if(clickedAnnotation != null && clickedAnnotation.getName() != null) {
                    showRemarkOptionsDialog(clickedAnnotation, pageIndex, pagePosition);
                } else {
                    openEditRemark(pageIndex, pagePosition, null);
                }
            }
        }
        return false;
    }

    @Override
    public void onPageUpdated(@NonNull PdfDocument document, int pageIndex) {
        Timber.i("page updated");
        List<Annotation> annotations = getDocument().getAnnotationProvider().getAnnotations(pageIndex);
        // Nothing to check until a page click has been recorded.
        if(lastClickedPoint == null) return;
        for(Annotation annotation : annotations) {
            RectF rect = annotation.getBoundingBox();
            if (lastClickedPoint.x >= rect.left && lastClickedPoint.x <= rect.right &&
                    lastClickedPoint.y >= rect.bottom && lastClickedPoint.y <= rect.top) {
                Timber.i("contains");
                onClickedAnnotationAdded();
                return;
            }
        }
    }

    /**
     * The dialog shows the item's name and the tapped annotation; the chosen action comes back
     * through onClickEdit, onClickDeleteObservation, onClickRelocate, onClickManageLocations or
     * onClickDeleteLocation.
     */
    private void showRemarkOptionsDialog(final Annotation annotation, final int pageIndex, final PointF pagePosition) {
        hideLoadingDialog();
        dialogAnnotation.initDialogMore(this,
                this,
                getCheckListItemName(annotation),
                annotation,
                pageIndex,
                pagePosition
        );
    }

    @Override
    public void onClickEdit(int pageIndex, PointF pagePosition, String checklistItemUuid) {
        openEditRemark(pageIndex, pagePosition, checklistItemUuid);
    }

    @Override
    public void onClickDeleteObservation(Annotation annotation) {
        showDeleteObservationDialog(annotation);
    }

    @Override
    public void onClickRelocate(Annotation annotation) {
        new DialogCustom()
                .title(getString(R.string.please_select_new_location))
                .firstButtonText(getString(android.R.string.ok))
                .onlyFirstButton()
                .firstButtonCallback(() -> {
                    relocateAnnotation = annotation;
                    return Unit.INSTANCE;
                })
                .build(this)
                .show();
    }

    @Override
    public void onClickManageLocations(Annotation annotation) {
        openManageLocationsScreen(annotation);
    }

    @Override
    public void onClickDeleteLocation(Annotation annotation) {
        deleteLocationForAnnotation(annotation);
    }

    @Override
    public void onClickAssignee() {
        startActivityForResult(CommonListActivity.Companion.newIntent(this, siteUuid, ParamType.ASSIGNEE), CommonListActivity.ASSIGNEE_RESULT);
    }

    @Override
    public void onClickSection() {
        startActivityForResult(CommonListActivity.Companion.newIntent(this, siteUuid, ParamType.SECTION), CommonListActivity.SECTION_RESULT);
    }

    @Override
    public void onClear() {
        redrawAnnotations();
    }

    /**
     * Uses the item's name when the annotation names an item, else the parent name when it names a
     * location, else the "unnamed" string.
     */
    private String getCheckListItemName(Annotation annotation) {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", annotation.getName()).findFirst();
        if(checklistItem != null && !TextUtils.isEmpty(checklistItem.getName())) {
            return checklistItem.getName();
        }
        final ChecklistLocation checklistLocation = realm.where(ChecklistLocation.class).equalTo("uuid", annotation.getName()).findFirst();
        if(checklistLocation != null && checklistLocation.getChecklistItem() != null) {
            if (!TextUtils.isEmpty(checklistLocation.getChecklistItem().getName())) {
                return checklistLocation.getChecklistItem().getName();
            }
        }
        return getString(R.string.unnamed);
    }

    /**
     * Opens this activity again in multiple-locations mode for the item behind the marker. Items
     * without a server id pass the marker's text as the fixed label, so the new screen shows the
     * same label.
     */
    private void openManageLocationsScreen(Annotation annotation) {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", annotation.getName()).findFirst();
        if(checklistItem != null) {
            if(checklistItem.getIdFromServer() == 0L) {
                openManageLocationScreenForCIWithName(checklistItem, annotation.getContents());
            } else {
                openManageLocationScreenForCI(checklistItem);
            }
        } else {
            final ChecklistLocation checklistLocation = realm.where(ChecklistLocation.class).equalTo("uuid", annotation.getName()).findFirst();
            if(checklistLocation.getChecklistItem() != null) {
                if(checklistLocation.getChecklistItem().getIdFromServer() == 0L) {
                    openManageLocationScreenForCIWithName(checklistLocation.getChecklistItem(), annotation.getContents());
                } else {
                    openManageLocationScreenForCI(checklistLocation.getChecklistItem());
                }
            }
        }
    }

    /**
     * Launches with no visit and no receiver, in multiple-locations mode, so labels are computed
     * per item.
     */
    private void openManageLocationScreenForCI(ChecklistItem checklistItem) {
        CustomPDFActivity.showDocument(this, realm.where(Document.class)
                        .equalTo("id", checklistItem.getDocId()).findFirst(),
                checklistItem, null, false, null, false, true);
    }

    /**
     * Same as above, but contents becomes the fixed label on the new screen.
     */
    private void openManageLocationScreenForCIWithName(ChecklistItem checklistItem, String contents) {
        CustomPDFActivity.showDocument(this, realm.where(Document.class)
                        .equalTo("id", checklistItem.getDocId()).findFirst(),
                checklistItem, null, false, null, false, true, contents);
    }

    /**
     * Hides the loading dialog and asks for confirmation; only the delete button removes the data.
     */
    private void showDeleteObservationDialog(final Annotation annotation) {
        hideLoadingDialog();
        new DialogCustom()
                .title(getString(R.string.are_you_sure))
                .firstButtonText(getString(R.string.delete))
                .secondButtonText(getString(R.string.cancel))
                .firstButtonCallback(() -> {
                    deleteAnnotation(annotation);
                    return Unit.INSTANCE;
                })
                .twoButtons()
                .build(this)
                .show();
    }

    /**
     * Deletes the observation behind a marker inside one transaction. When the marker is a
     * location, the parent item and all its locations are deleted, not just that location.
     */
    private void deleteAnnotation(Annotation annotation) {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(realm1 -> {
            final ChecklistItem checklistItem = realm1.where(ChecklistItem.class).equalTo("uuid", annotation.getName()).findFirst();
            if (checklistItem != null) {
                deleteCheckListItemInDB(checklistItem);
            } else {
                final ChecklistLocation checklistLocation = realm1.where(ChecklistLocation.class).equalTo("uuid", annotation.getName()).findFirst();
                if (checklistLocation != null) {
                    if(checklistLocation.getChecklistItem() != null) {
                        ChecklistItem ci = checklistLocation.getChecklistItem();
                        // Locations are deleted before the item because deleteCheckListItemInDB
                        // removes only notes, responsibles and pictures.
                        checklistLocation.getChecklistItem().getChecklistLocations().deleteAllFromRealm();
                        deleteCheckListItemInDB(ci);
                    }
                }
            }
        });
        redrawAnnotations();
    }

    /**
     * Must run inside a transaction. It passes the item to the helper's delete list, marks the
     * visit not uploaded and detaches the item from it, then deletes notes, responsibles and
     * pictures, and finally deletes the item by uuid on the shared Realm.
     */
    private void deleteCheckListItemInDB(final ChecklistItem checklistItem){
        new KdbHelperImpl().addChecklistItemToDeleteList(checklistItem);
        if (checklistItem.getVisit() != null) {
            checklistItem.getVisit().setUploaded(false);
            checklistItem.getVisit().getChecklistItems().remove(checklistItem);
            checklistItem.setVisit(null);
        }
        checklistItem.getChecklistNotes().deleteAllFromRealm();
        checklistItem.getResponsibles().deleteAllFromRealm();
        checklistItem.getChecklistPictures().deleteAllFromRealm();
        this.realm.where(ChecklistItem.class)
                .equalTo("uuid", checklistItem.getUuid())
                .findAll().deleteAllFromRealm();
    }

    /**
     * Deleting the main marker promotes the first location to the main position and deletes that
     * location. With no locations, the position and document id are zeroed. Deleting a location
     * unlinks it from the parent, marks the parent not uploaded and deletes it.
     */
    private void deleteLocationForAnnotation(final Annotation annotation) {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(realm -> {
            final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", annotation.getName()).findFirst();
            if(checklistItem != null) {
                checklistItem.setUploaded(false);
                checklistItem.setUpdatedAt(new Date());
                if(checklistItem.getChecklistLocations()!= null && checklistItem.getChecklistLocations().size() > 0) {
                    ChecklistLocation newLocation = checklistItem.getChecklistLocations().first();
                    checklistItem.setDocId(newLocation.getDocId());
                    checklistItem.setMarkerPage(newLocation.getMarkerPage());
                    checklistItem.setMarkerX(newLocation.getMarkerX());
                    checklistItem.setMarkerY(newLocation.getMarkerY());
                    realm.where(ChecklistLocation.class)
                            .equalTo("uuid", newLocation.getUuid())
                            .findAll()
                            .deleteAllFromRealm();
                } else {
                    // Document id 0 never matches the open document in addAnnotationFor, so the
                    // item stops being drawn.
                    checklistItem.setDocId(0);
                    checklistItem.setMarkerPage(0);
                    checklistItem.setMarkerX(0);
                    checklistItem.setMarkerY(0);
                }

            } else {
                final ChecklistLocation checklistLocation = realm.where(ChecklistLocation.class).equalTo("uuid", annotation.getName()).findFirst();
                if(checklistLocation != null) {
                    if(checklistLocation.getChecklistItem() != null && checklistLocation.getChecklistItem()
                            .getChecklistLocations().contains(checklistLocation)) {
                        checklistLocation.getChecklistItem().setUploaded(false);
                        checklistLocation.getChecklistItem().getChecklistLocations().remove(checklistLocation);
                    }
                    realm.where(ChecklistLocation.class)
                            .equalTo("uuid", annotation.getName())
                            .findAll()
                            .deleteAllFromRealm();
                }
            }
        });
        redrawAnnotations();
    }

    /**
     * In multiple-locations mode, an item that is already placed gets a new location at the tap;
     * an item not yet placed gets its main position set instead.
     */
    private void updateChecklistItemOrChecklistLocationPosition(final ChecklistItem checklistItem, final PointF pagePosition, final int pageIndex) {
        if(multipleLocationsMode) {
            if(checklistItem.hasLocationOnPDF()) {
                if(realm == null) {
                    realm = Realm.getDefaultInstance();
                }
                realm.executeTransaction(realm1 -> {
                    // The new location gets a random uuid, which later becomes the marker name;
                    // the point is stored as page fractions.
                    ChecklistLocation checklistLocation = new ChecklistLocation();
                    checklistLocation.setChecklistItem(checklistItem);
                    Timber.d("fatal -> toString #1");
                    checklistLocation.setUuid(UUID.randomUUID().toString());
                    Timber.d("fatal -> toString #1");
                    checklistLocation.setMarkerPage(pageIndex);
                    checklistLocation.setMarkerX(pdfXtoDbX(pagePosition.x, pageIndex));
                    checklistLocation.setMarkerY(pdfYtoDbY(pagePosition.y, pageIndex));
                    checklistLocation.setDocId(currentDocument.getId());
                    checklistLocation.setCreatedAt(new Date());
                    checklistLocation.setUpdatedAt(new Date());
                    // A missing locations list is created before adding, and the new location is
                    // added only if not already present.
                    if(checklistItem.getChecklistLocations() == null) {
                        checklistItem.setChecklistLocations(new RealmList<>());
                    }
                    if(!checklistItem.getChecklistLocations().contains(checklistLocation)) {
                        checklistItem.getChecklistLocations().add(checklistLocation);
                    }
                    checklistItem.setUploaded(false);
                    // Both objects are written so the new location and the item's changed list are
                    // stored together.
                    realm1.copyToRealmOrUpdate(checklistItem);
                    realm1.copyToRealmOrUpdate(checklistLocation);
                });
                redrawAnnotations();
            } else {
                updateChecklistItemPosition(checklistItem, pagePosition, pageIndex);
            }
        } else {
            updateChecklistItemPosition(checklistItem, pagePosition, pageIndex);
        }
    }

    /**
     * Stores the tap as page fractions on the item, moves it to this document, marks it updated,
     * then redraws.
     */
    private void updateChecklistItemPosition(final ChecklistItem checklistItem, final PointF pagePosition, final int pageIndex) {
        if(realm == null) {
            realm = Realm.getDefaultInstance();
        }
        realm.executeTransaction(realm -> {
            checklistItem.setMarkerPage(pageIndex);
            checklistItem.setMarkerX(pdfXtoDbX(pagePosition.x, pageIndex));
            checklistItem.setMarkerY(pdfYtoDbY(pagePosition.y, pageIndex));
            checklistItem.setDocId(currentDocument.getId());
            checklistItem.markAsUpdated(realm);
            realm.copyToRealmOrUpdate(checklistItem);
        });
        redrawAnnotations();
    }

    /**
     * With a uuid, opens the remark editor for the existing item, resolving a location uuid to its
     * parent. Without one, opens it to create a remark and passes the page, fractions and document
     * id for the new marker.
     */
    private void openEditRemark(int pageIndex, PointF pagePosition, String checklistItemUuid) {
        hideLoadingDialog();
        final Intent intent = new Intent(this, RemarkEditActivity.class);
        intent.putExtra("site_uuid", currentVisit.getSiteId());
        intent.putExtra("visit_uuid", currentVisit.getUuid());
        intent.putExtra("REMARK_EDIT_FROM_PDF", true);
        // NEW_TASK matches how this activity itself is launched.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if(checklistItemUuid != null) {
            if(realm == null) {
                realm = Realm.getDefaultInstance();
            }
            final ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checklistItemUuid).findFirst();
            String ciUuid = null;
            if(checklistItem != null) {
                intent.putExtra("title", TextUtils.isEmpty(checklistItem.getName()) ? getString(R.string.unnamed) : checklistItem.getName());
                intent.putExtra("category_name", checklistItem.getCategoryName());
                ciUuid = checklistItem.getUuid();
            } else {
                final ChecklistLocation checklistLocation = realm.where(ChecklistLocation.class).equalTo("uuid", checklistItemUuid).findFirst();
                if(checklistLocation.getChecklistItem() != null) {
                    ciUuid = checklistLocation.getChecklistItem().getUuid();
                    intent.putExtra("category_name", checklistLocation.getChecklistItem().getCategoryName());
                }
            }
            if(ciUuid != null) {
                intent.putExtra("checklist_item_uuid", ciUuid);
            }
        } else {
            intent.putExtra("title", getString(R.string.title_remark_create));
            intent.putExtra("marker_page", pageIndex);
            intent.putExtra("NEW_OBSERVATION_FROM_PDF", true);
            intent.putExtra("marker_x", pdfXtoDbX(pagePosition.x, pageIndex));
            intent.putExtra("marker_y", pdfYtoDbY(pagePosition.y, pageIndex));
            intent.putExtra("marker_doc_id", currentDocument.getId());
        }
        startActivity(intent);
    }

    @Override
    public boolean onDocumentClick() {
        return false;
    }

    @Override
    public void onDocumentLoadFailed(@NonNull Throwable throwable) {

    }

    @Override
    public void onDocumentZoomed(@NonNull PdfDocument document, int pageIndex, float scale) {

    }

    @Override
    public void onChangeCompactView() {

    }

    /**
     * Save document was triggered.
     *
     * @return true if you want to prevent the default PSPDFKit's document saving.
     */
    @Override
    public boolean onDocumentSave(@NonNull PdfDocument document, @NonNull DocumentSaveOptions saveOptions) {
        return false;
    }

    /**
     * Document was saved successfully.
     */
    @Override
    public void onDocumentSaved(@NonNull PdfDocument document) {

    }

    /**
     * Document saving failed with an exception.
     */
    @Override
    public void onDocumentSaveFailed(@NonNull PdfDocument document, @NonNull Throwable exception) {

    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        getMenuInflater().inflate(R.menu.menu_pdf, menu);

        for (int i = 0; i < menu.size(); i++) {
            final Drawable drawable = menu.getItem(i).getIcon();
            if (i == 1 || i == 2 || i == 3 || i == 4) {
                menu.getItem(i).setEnabled(false);
                menu.getItem(i).setVisible(false);
            }
            if (drawable != null) {
                // mutate keeps the white tint from spreading to other users of the same drawable.
                drawable.mutate();
                drawable.setColorFilter(getResources().getColor(R.color.color_white), PorterDuff.Mode.SRC_ATOP);
            }
        }

        final MenuItem close = menu.findItem(R.id.pdf_close);
        final MenuItem share = menu.findItem(R.id.pdf_share);
        final MenuItem done = menu.findItem(R.id.pdf_done);
        final MenuItem menuItemSaveAsBitmap = menu.findItem(R.id.pdf_save_as_bitmap);
        final MenuItem removeLocation = menu.findItem(R.id.pdf_remove_lovation);
        final MenuItem firstMenuItem = menu.getItem(0);

        close.setOnMenuItemClickListener(item -> {
            Log.d("PDF", "Close tapped");
            finish();
            return false;
        });

        share.setOnMenuItemClickListener(item -> {
            // Read permission is requested first, then write on a later tap. When a request is
            // granted, onRequestPermissionsResult shares the document.
            int chkWriteStoragePermission = ContextCompat.checkSelfPermission(CustomPDFActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int chkReadStoragePermission = ContextCompat.checkSelfPermission(CustomPDFActivity.this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);

            if (chkReadStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CustomPDFActivity.this,
                        new String[]{Manifest.permission.READ_EXTERNAL_STORAGE},
                        REQUEST_READ);
            } else if (chkWriteStoragePermission != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(CustomPDFActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        REQUEST_WRITE);
            } else {
                shareDocument();
            }

            return false;
        });

        done.setOnMenuItemClickListener(item -> {
            Log.d("PDF", "Done tapped");
            // Sets the flag that makes the documents list close when the user returns to it.
            ManagerSharedPreferences.setShouldCloseDocumentsListWhenReturn(true);
            finish();
            return false;
        });

        // Zeroes the edited item's position and document id, so after the redraw it has no marker
        // on any document.
        removeLocation.setOnMenuItemClickListener(item ->  {
            if(currentChecklistItem != null) {
                if(realm == null) {
                    realm = Realm.getDefaultInstance();
                }
                realm.executeTransaction(realm -> {
                    currentChecklistItem.setMarkerX(0);
                    currentChecklistItem.setMarkerY(0);
                    currentChecklistItem.setMarkerPage(0);
                    currentChecklistItem.setDocId(0);
                    currentChecklistItem.markAsUpdated(realm);
                    realm.copyToRealmOrUpdate(currentChecklistItem);
                });
                redrawAnnotations();
            }
            return false;
        });

        // Everything is hidden first, so each mode below shows only the items it lists.
        for(int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setVisible(false);
            menu.getItem(i).setEnabled(false);
        }

        // Read-only shows close and share. Save-image shows the first item, close and
        // save-as-bitmap. Single-item shows close, done and, unless in multiple mode, remove
        // location. Visit mode shows done, and share unless the visit is always editable.
        if(isReadOnlyMode) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            fakeToolbarButton.setVisibility(View.INVISIBLE);

            close.setVisible(true);
            close.setEnabled(true);

            share.setVisible(true);
            share.setEnabled(true);
        } else if(mSaveImageMode) {
            setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_VISIBLE);

            firstMenuItem.setVisible(true);
            firstMenuItem.setEnabled(true);

            done.setVisible(false);
            done.setEnabled(false);

            // Save-image mode starts with the annotation creation toolbar open.
            getPdfFragment().enterAnnotationCreationMode();
            fakeToolbarButton.setVisibility(View.INVISIBLE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            removeLocation.setVisible(false);
            removeLocation.setEnabled(false);
            close.setVisible(true);
            close.setEnabled(true);

            share.setVisible(false);
            share.setEnabled(false);

            menuItemSaveAsBitmap.setVisible(true);
            menuItemSaveAsBitmap.setEnabled(true);
            menuItemSaveAsBitmap.setOnMenuItemClickListener(item -> {
                Log.d("PDF", "Close tapped");
                ManagerSharedPreferences.setShouldCloseDocumentsListWhenReturn(true);
                saveAsBitmapAndClose();
                return false;
            });
        } else {
            if(currentChecklistItem != null) {
                setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_VISIBLE);
                firstMenuItem.setEnabled(false);
                firstMenuItem.setVisible(false);
                fakeToolbarButton.setVisibility(View.INVISIBLE);
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                menuItemSaveAsBitmap.setVisible(false);
                menuItemSaveAsBitmap.setEnabled(false);
                if(!multipleLocationsMode) {
                    removeLocation.setVisible(true);
                    removeLocation.setEnabled(true);
                }
                close.setVisible(true);
                close.setEnabled(true);
                done.setVisible(true);
                done.setEnabled(true);

                share.setVisible(false);
                share.setEnabled(false);
            } else {
                setUserInterfaceViewMode(UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_VISIBLE);
                fakeToolbarButton.setVisibility(View.VISIBLE);
                menuItemSaveAsBitmap.setVisible(false);
                menuItemSaveAsBitmap.setEnabled(false);
                removeLocation.setVisible(false);
                removeLocation.setEnabled(false);
                close.setVisible(false);
                close.setEnabled(false);
                done.setVisible(true);
                done.setEnabled(true);
                if(currentVisit.isAlwaysEditable()) {
                    share.setVisible(false);
                    share.setEnabled(false);
                } else {
                    share.setVisible(true);
                    share.setEnabled(true);
                }
            }
        }

        return true;
    }

    /**
     * Copies the document into the cache directory under the same name, skipping the copy when the
     * file is already there. It then sends it as a PDF through ACTION_SEND, and the cached copy is
     * deleted when the share returns.
     */
    private void shareDocument() {
        Log.d("PDF", "Share tapped");
        if (curDocument != null && currentDocument.getFileName() != null) {
            File inputFile = currentDocument.getFile(getApplicationContext());

            if (inputFile != null) {
                try (InputStream in = new FileInputStream(inputFile)) {
                    File outputFile = new File(this.getCacheDir(), inputFile.getName());
                    // An existing cached copy is shared as it is
                    if (!outputFile.exists()) {
                        try (OutputStream out = new FileOutputStream(outputFile)) {
                            // Transfer bytes from in to out
                            byte[] buffer = new byte[1024];
                            int len;
                            // read returns -1 at end of stream, which ends the loop.
                            while ((len = in.read(buffer)) > 0) {
                                out.write(buffer, 0, len);
                            }
                        }
                    }

                    Uri outputFileUri;
                    // On KitKat the raw file URI is shared; otherwise a FileProvider content URI
                    // is used.
                    if(CommonUtils.isKitkat()) {
                        outputFileUri = Uri.fromFile(outputFile);
                    } else {
                        Log.e("File", "file share outputFile R.string.file_provider_authority: " + getString(R.string.file_provider_authority));
                        outputFileUri = FileProvider.getUriForFile(
                                this,
                                getString(R.string.file_provider_authority),
                                outputFile);
                    }

                    Intent shareIntent = new Intent();
                    shareIntent.setAction(Intent.ACTION_SEND);
                    shareIntent.setType("application/pdf");
                    shareIntent.putExtra(Intent.EXTRA_STREAM, outputFileUri);
                    startActivityForResult(shareIntent, REQUEST_AFTER_SHARE);

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Shares only when the first result is granted; a denial does nothing further.
        if (requestCode == REQUEST_READ || requestCode == REQUEST_WRITE) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                shareDocument();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The temporary copy made by shareDocument is removed when the share screen returns.
        if(requestCode == REQUEST_AFTER_SHARE) {
            File inputFile = currentDocument.getFile(getApplicationContext());

            if (inputFile != null) {
                File outputFile = new File(this.getCacheDir(), inputFile.getName());

                if (outputFile.exists()) {
                    outputFile.delete();
                }
            }
        } else if(requestCode == CommonListActivity.ASSIGNEE_RESULT || requestCode == CommonListActivity.SECTION_RESULT) {
            // Updates the filter dialog with the number of chosen assignees and sections, then
            // redraws with the new filter.
            FiltersDialogReports.setSelectedValue(CommonListActivity.filterAssigneeList.size(), CommonListActivity.filterSectionList.size());
            redrawAnnotations();
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * Leaves the active annotation mode, then after 100 ms on the main thread renders the bitmap
     * and closes the activity; the guard stops repeated taps.
     */
    private void saveAsBitmapAndClose() {
        if(inSavingProcess) return;
        inSavingProcess = true;
        getPdfFragment().exitCurrentlyActiveMode();

        new Handler().postDelayed(() -> {
            saveAsBitmap();
            finish();
        }, 100);
    }

    private void saveAsBitmap() {
        // Renders the visible part of the current page at 2000 px wide and sends it as JPEG.
        int pageIndex = getPdfFragment().getPageIndex();
        RectF pdfRect = new RectF();
        try {
            // If the visible rectangle cannot be read, the exception is logged and the rectangle
            // stays as created.
            PdfFragmentBridge.getVisiblePdfRect(getPdfFragment(), pdfRect, pageIndex);
        } catch (Throwable throwable) {
            Timber.d(throwable);
        }

        final int finalWidth = 2000;
        // The visible rect is in PDF points with a negative height. For example, width 400 and
        // height -300 give scale 5 and a height of 1500 px.
        final float scaleFactor = ((float)finalWidth / pdfRect.width());
        final int finalHeight = (int)(-pdfRect.height() * scaleFactor);

        Size pageSize = getDocument().getPageSize(pageIndex);
        // The whole page is rendered at the same scale and offset by minus the visible corner.
        // With left 100, top 700 and a 792-point page, x is 500 and y is (792-700)*5 = 460, so the
        // visible area lands at the origin.
        int width = (int)(pageSize.width * scaleFactor);
        int height = (int)(pageSize.height * scaleFactor);
        int x = (int)(pdfRect.left * scaleFactor);
        int y = (int)((pageSize.height - pdfRect.top) * scaleFactor);
        PageRenderConfiguration configuration = new PageRenderConfiguration.Builder()
                .region(-x, -y, width, height)
                .build();

        Bitmap myBitmap = getDocument().renderPageToBitmap(this, pageIndex, finalWidth, finalHeight, configuration);

        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // Quality 100 JPEG; the caller receives the bytes under the "image" key with result code
        // 1.
        myBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
        byte[] byteArray = stream.toByteArray();

        Bundle bundle = new Bundle();
        bundle.putByteArray("image", byteArray);
        resultReceiver.send(1, bundle);
    }

    private void initProgressDialog() {
        loadingDialog = new TransparentProgressDialog(this);
    }

    /**
     * Creates the dialog if needed; the layout and text are set after show.
     */
    private void showLoadingDialog() {
        if(loadingDialog == null) {
            initProgressDialog();
        }

        loadingDialog.show();
        loadingDialog.setContentView(R.layout.dialog_progress_sync);
        loadingDialog.setTextView(getString(R.string.please_wait));
    }

    /**
     * Each call starts a thread that waits 500 ms and then dismisses the dialog on the UI thread,
     * so a dialog shown just before stays visible briefly.
     */
    private void hideLoadingDialog() {
        new Thread(() -> {
            try {
                TimeUnit.MILLISECONDS.sleep(500);
                runOnUiThread(() -> loadingDialog.dismiss());
            } catch (Exception e) {
                Timber.e(e);
            }
        }).start();
    }
}
