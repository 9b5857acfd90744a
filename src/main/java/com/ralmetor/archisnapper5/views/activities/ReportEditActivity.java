/*
 * Lets the user edit one site report (a visit) kept in Realm: initData loads the visit, or creates
 * it as blank, from a checklist or as a clone of an earlier visit, and stores it under the site.
 * configureAdapterChecklist flattens section or category headers and their checklist items into
 * checklistItemsList, and filterObservations narrows that list for the adapter. It filters using a
 * JSON string in ManagerSharedPreferences and the static assignee and section lists of
 * CommonListActivity. Item actions come back through the adapter listener, the "more" dialog and
 * onActivityResult; each change is written in a Realm transaction that usually clears the visit's
 * uploaded flag. onCreate must run createUI and initData before the adapter is built, and must
 * build the list before filtering it.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.Settings;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl;
import com.ralmetor.archisnapper5.data.models.BasePicture;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistLocation;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.data.models.Section;
import com.ralmetor.archisnapper5.data.models.SectionModel;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.WeatherServiceGenerator;
import com.ralmetor.archisnapper5.helpers.DialogCheckListMore;
import com.ralmetor.archisnapper5.helpers.FiltersDialogReports;
import com.ralmetor.archisnapper5.helpers.PicturesManager;
import com.ralmetor.archisnapper5.utils.CustomTabHelper;
import com.ralmetor.archisnapper5.utils.DownloadImageUtilKt;
import com.ralmetor.archisnapper5.utils.LocationUtils;
import com.ralmetor.archisnapper5.utils.NeedGpsError;
import com.ralmetor.archisnapper5.utils.ParserUtil;
import com.ralmetor.archisnapper5.utils.PictureType;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.archisnapper5.views.adapters.AdapterChecklistItem;
import com.ralmetor.archisnapper5.views.adapters.AdapterScrollPictures;
import com.ralmetor.archisnapper5.views.adapters.AssigneeModel;
import com.ralmetor.archisnapper5.views.custom.ButtonBlueImage;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;
import com.ralmetor.archisnapper5.views.decorations.SectionHeaderDecoration;

import info.hoang8f.android.segmented.SegmentedGroup;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Also listens for picture taps in the scroll strip and for the filter dialog's assignee, section,
 * clear and compact-view buttons.
 */
public class ReportEditActivity extends BaseLegacyActivity implements AdapterScrollPictures.OnPictureClickListener, FiltersDialogReports.FilterDialogListener {

    /**
     * Opened in initData and closed in onDestroy; every query and transaction in this screen goes
     * through it, so it must stay open while the adapter shows managed objects.
     */
    private Realm realm;

    private CustomToolbar toolbar;
    private ProgressBar progressBar;
    private FrameLayout progressBarLayout;
    private ButtonBlueImage filterButton;
    private Button observationsFilterButton;
    private RecyclerView recyclerView;

    /**
     * Built once by initChecklistSection and given new contents on every configureAdapterChecklist
     * and filterObservations call.
     */
    private AdapterChecklistItem adapterChecklistItem;
    /**
     * Full, unfiltered flat list: each Section or Category header is followed by its
     * ChecklistItems. filterObservations reads it and gives the adapter a separate filtered copy,
     * so this list always keeps every item.
     */
    private List<Object> checklistItemsList;
    private String siteUuid;
    private String visitUuid;
    private Site site;
    private Visit visit;
    /**
     * Handles adding, deleting and restoring visit photos; onCreate points it at this visit and
     * asks it to rebuild the list whenever its pictures change.
     */
    private final PicturesManager managerPictures = new PicturesManager();

    /**
     * Count text built by filterObservations, as "shown/total", in bold when a filter hides some
     * items; onCreate starts it at a bold 0/0.
     */
    public static Spanned filterText;
    private DialogCheckListMore dialogNewMore = new DialogCheckListMore();

    /**
     * Weather client, created lazily by getWeather and reused for later requests.
     */
    private Client client = null;
    /**
     * Holds the weather and picture-download subscriptions so onDestroy can drop them and their
     * callbacks do not reach a destroyed screen.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    /**
     * True while a picture download is running; downloadPictures ignores taps until either outcome
     * resets it to false.
     */
    private AtomicBoolean downLoadProcess = new AtomicBoolean(false);
    /**
     * Uuid of a newly added remark to scroll to on the next onResume; cleared after that scroll.
     */
    private String scrollToCIUuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: createUI finds the views, initData needs the intent and Realm
        // to load the visit, and initChecklistSection needs both the views and the visit before it
        // can build the adapter.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_report_edit_v2);

        createUI();

        initData(savedInstanceState);
        initActionToolBar();
        initChecklistSection();
        // Resets the stored status and name filters to empty, so the first filterObservations call
        // below shows every item unless static assignee or section filters are still set.
        initObservationsFilter();

        managerPictures.isVisitPicture = true;
        managerPictures.setContext(ReportEditActivity.this);
        // The picture manager calls this after adding or removing a photo, so the list and picture
        // strip rebuild from Realm.
        managerPictures.onListUpdate = () -> {
            configureAdapterChecklist();
        };

        filterText = Html.fromHtml("<b>0/0</b>");

        // The list must be built before filtering, because filterObservations reads
        // checklistItemsList and would otherwise count nothing.
        configureAdapterChecklist();
        filterObservations();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The 100 ms delay lets the rebuilt list settle before scrolling. scrollToCIUuid is set in
        // onActivityResult (ADD_REMARK_REQUEST_CODE), which runs before onResume. The position is clamped to the
        // last row, placed 190 px from the top, and the uuid is cleared so the scroll happens once
        // only.
        new Handler().postDelayed(() -> {
            Timber.d("fatal -> onResume -> scrollToCIUuid = " + scrollToCIUuid);
            if (scrollToCIUuid != null) {
                int pos = adapterChecklistItem.scrollToChecklistItem(scrollToCIUuid);
                Timber.i("fatal -> scrolling to pos: " + pos + ", items count = " + adapterChecklistItem.getItemCount());
                if (pos >= adapterChecklistItem.getItemCount()) {
                    pos = adapterChecklistItem.getItemCount() - 1;
                }
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (linearLayoutManager != null) {
                    linearLayoutManager.scrollToPositionWithOffset(pos,190);
                }
                scrollToCIUuid = null;
            }
        }, 100L);

        // Redraws rows on every return to the screen, so data edited in a child screen that did
        // not return a result still shows.
        adapterChecklistItem.notifyDataSetChanged();
    }

    private void createUI() {
        // Toolbar and progress views are looked up through the R class of another package, while
        // the recycler uses this module's R.
        toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        recyclerView = findViewById(R.id.report_recycler);
        progressBar = findViewById(com.ralmetor.safetysnapper5.R.id.progress_bar);
        progressBarLayout = findViewById(com.ralmetor.safetysnapper5.R.id.progress_bar_layout);
        // Returning true consumes every touch on the overlay, so the list underneath cannot be
        // tapped while downloadPictures shows it.
        progressBarLayout.setOnTouchListener((View v, MotionEvent event) -> {
            return true;
        });
    }

    /**
     * Called from the layout's filter button; passes the status and name listeners below, which
     * store the choice and refilter.
     */
    public void setObservationsFilterOnClickListener(View v) {
        FiltersDialogReports.showObservationsFiltersDialog(this, onStatusChangeListener, onNameChangeListener, this);
    }

    private void initData(Bundle savedInstanceState) {
        // Both uuids come from the starting intent; a null visit uuid means a new report must be
        // created.
        siteUuid = getIntent().getStringExtra("site_uuid");
        visitUuid = getIntent().getStringExtra("visit_uuid");

        realm = Realm.getDefaultInstance();
        // After recreation the saved uuid wins, so a report created on first launch is reopened
        // instead of a second new one being made.
        if (savedInstanceState != null && savedInstanceState.containsKey("visit_uuid")) {
            visitUuid = savedInstanceState.getString("visit_uuid");
        }

        // Restores the path of a photo file the picture manager was working with before the
        // activity was recreated.
        if (savedInstanceState != null && savedInstanceState.containsKey("photopath")) {
            managerPictures.restoreOriginalPhotoFile(savedInstanceState.getString("photopath"));
        }

        boolean cloneLastReport = getIntent().getBooleanExtra("clone_last_report", false);
        String cloneReportUuid = getIntent().getStringExtra("clone_report_by_id");

        site = realm.where(Site.class).equalTo("uuid", siteUuid).findFirst();
        // New report: an unmanaged Visit is filled in here and only becomes stored when it is
        // added to the site's visit list below.
        if (visitUuid == null) {
            this.visit = new Visit();
            visit.setSiteId(site.getId());
            visit.setSite(site);
            visit.setDate(new Date());
            visit.setUuid(UUID.randomUUID().toString());
            visit.setChecklistItems(new RealmList<>());

            // Clone the site's most recent visit. cloneVisit is called without its own transaction
            // here, because the new visit is not yet stored.
            if (cloneLastReport) { // clone functionality
                Visit clonableVisit = site.lastVisit();

                cloneVisit(visit, clonableVisit, false);
            } else if (cloneReportUuid != null) {
                // Clone a chosen visit by uuid; when no visit has that uuid, nothing is cloned and
                // the report starts without a creation mode.
                Visit clonableVisit = realm.where(Visit.class).equalTo("uuid", cloneReportUuid).findFirst();

                if (clonableVisit != null) {
                    cloneVisit(visit, clonableVisit, true);
                }
            } else {
                int checklistId = getIntent().getIntExtra("checklist_id", -1);

                // The default of -1 means no checklist was chosen, so the report starts blank.
                if (checklistId == -1) {
                    this.visit.setCreationMode("blank");
                } else {
                    this.visit.setCreationMode("checklist");

                    final Checklist checklist = realm.where(Checklist.class).equalTo("id", checklistId).findFirst();

                    // The checklist creates this report's items inside a write transaction,
                    // together with the checklist id that later selects section mode in
                    // configureAdapterChecklist.
                    realm.executeTransaction(realm -> {

                        checklist.createChecklistItemsForReport(this.visit);
                        this.visit.setChecklistId(checklistId);
                    });

                }

            }
            // Adding the visit to the site's list inside a transaction stores it; its uuid is kept
            // so the lookup below finds the stored record.
            realm.executeTransaction(realm -> {
                site.getVisitsR().add(this.visit);
            });
            visitUuid = this.visit.getUuid();

        }

        // Reloads by uuid for both new and existing reports, so visit is the Realm-managed object
        // that all later transactions change.
        visit = realm.where(Visit.class).equalTo("uuid", visitUuid).findFirst();
        managerPictures.visit = visit;
        managerPictures.visitUuid = visit.getUuid();
    }

    /**
     * Copies settings and items from clonableVisit into newVisit. Status is copied only when that
     * preference is set, people present only when that preference is set, and checklist items
     * always. needDbWriteBlock wraps only the mode, checklist and status writes in a transaction.
     */
    private void cloneVisit(Visit newVisit, Visit clonableVisit, boolean needDbWriteBlock) {
        clonableVisit.parseIfNeeded();

        if (needDbWriteBlock) {
            realm.beginTransaction();
        }
        newVisit.setCreationMode("clone");
        newVisit.setChecklistId(clonableVisit.getChecklistId());
        if (ManagerSharedPreferences.shouldCloneStatus()) { // clone status
            newVisit.setStatus(clonableVisit.getStatus());
        }
        if (needDbWriteBlock) {
            realm.commitTransaction();
        }

        if (ManagerSharedPreferences.shouldClonePeople()) {
            clonableVisit.clonePeoplePresent(newVisit);
        }

        cloneChecklistItems(clonableVisit, newVisit);
    }

    /**
     * Shows a non-cancelable progress dialog while the source visit's checklist pictures download.
     * On success it links the downloaded files to the new visit's matching pictures. The dialog is
     * closed on success and on failure, and a failure is not reported.
     */
    private void downloadClonedCiImages(Visit clonableVisit, Visit newVisit) {
        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.setCancelable(false);
        dialog.show();
        dialog.setContentView(R.layout.dialog_progress_sync);
        dialog.setTextView(getString(R.string.sync_in_progress), getString(R.string.downloading_images_for_report));

        ApiHelperImpl.downloadAllImageCheckListPictureForVisit(clonableVisit, new ApiHelperImpl.ResponseInteraction<Boolean>() {
            @Override
            public void onSuccess(Boolean response) {
                updateFilePathsForDownloadedImages(clonableVisit, newVisit);
                dialog.dismiss();
            }

            @Override
            public void onFailure(Throwable throwable) {
                dialog.dismiss();
            }
        });
    }

    private void cloneChecklistItems(Visit clonableVisit, Visit newVisit) {
        clonableVisit.cloneChecklistItems(newVisit);
    }

    /**
     * Matches pictures by URL: every picture of the old visit is compared with the new visit's
     * pictures whose URL is non-empty and equal. When a picture "a.jpg" appears in both, the old
     * picture's file is copied into the first new match; old pictures with no match are skipped.
     */
    private void updateFilePathsForDownloadedImages(Visit clonableVisit, Visit newVisit) {
        // update file paths for downloaded images
        List<ChecklistPicture> oldChecklistPictures = CollectionsKt.flatMap(clonableVisit.getChecklistItems(), ChecklistItem::getChecklistPictures);
        List<ChecklistPicture> newChecklistPictures = CollectionsKt.flatMap(newVisit.getChecklistItems(), ChecklistItem::getChecklistPictures);
        for (ChecklistPicture oldChecklistPicture : oldChecklistPictures) {

            List<ChecklistPicture> filteredPictures = CollectionsKt.filter(newChecklistPictures, newPic ->
                    !TextUtils.isEmpty(newPic.getUrl()) && newPic.getUrl().equals(oldChecklistPicture.getUrl()));

            if (!CommonExtensionsKt.isNullOrEmpty(filteredPictures)) {
                oldChecklistPicture.clonePictureFile(filteredPictures.get(0));
            }
        }
    }

    private void initActionToolBar() {
        String toolbarTitle;

        // Falls back to the generic title when there is no site or its name is empty.
        if (site != null && !site.getName().isEmpty()) {
            toolbarTitle = site.getName();
        } else {
            toolbarTitle = getString(R.string.report_edit_toolbar);
        }

        toolbar.setTitle(toolbarTitle);

        toolbar.setBackButtonText(R.string.button_save_and_back);
        // Back goes through onBackPressed, so the report is marked changed in the same way as with
        // the system back key.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setToolbarButton(getString(R.string.button_save), () -> {
            saveReport();
            return Unit.INSTANCE;
        });
    }

    private void initChecklistSection() {
        // Guard that makes this safe to call from each configureAdapterChecklist: the adapter, its
        // listener and the layout manager are created only once.
        if (adapterChecklistItem != null) return;

        checklistItemsList = new ArrayList<>();
        // The adapter receives the shared checklistItemsList and Realm, plus a listener through
        // which each row action is routed back into this screen.
        adapterChecklistItem = new AdapterChecklistItem(this, site, visit, checklistItemsList, realm, new AdapterChecklistItem.OnItemCheckListClickListener() {
            public void onClickedAssignees(ChecklistItem checklistItem) {
                // Opens the assignee list for this item; no result is expected, so changes show up
                // only when onResume redraws the list.
                openActivity(ResponsibleListActivity.class, siteUuid, checklistItem.getUuid(), false, false);
            }

            public void onClickedCheckListAddPhoto(ChecklistItem checklistItem) {
                // Same pictures screen as browsing, but with the extra that opens its add dialog
                // straight away.
                openActivity(InternalPicturesListActivity.class, siteUuid, checklistItem.getUuid(), true, false);
            }

            public void onClickedCheckListBrowsePhotos(ChecklistItem checklistItem) {
                Timber.i("--- onClickedCheckListBrowsePhotos ");
                openActivity(InternalPicturesListActivity.class, siteUuid, checklistItem.getUuid(), false, false);

            }

            public void onClickedCheckListBrowseDescription(ChecklistItem checklistItem) {
                openActivity(InternalNotesListKActivity.class, siteUuid, checklistItem.getUuid(), false, false);
            }

            public void onClickedCheckListAddDescription(ChecklistItem checklistItem) {
                // A new note uuid is passed, so the note screen creates a note instead of editing
                // one.
                Intent intent = new Intent(ReportEditActivity.this, NoteKActivity.class);
                intent.putExtra("site_uuid", siteUuid);
                intent.putExtra("checklist_item_uuid", checklistItem.getUuid());
                intent.putExtra("note_uuid", AppConstants.getNewNoteUuid());
                startActivity(intent);
            }

            @Override
            public void onLongClickedItemView(ChecklistItem checklistItem) {
                showRemarkDialog(checklistItem);
            }

            @Override
            public void onNameClickItemView(ChecklistItem checklistItem) {
                Intent intent = new Intent(ReportEditActivity.this, RemarkEditActivity.class);
                intent.putExtra("title", getString(R.string.update_remark));
                intent.putExtra("category_name", checklistItem.getCategoryName());
                intent.putExtra("visit_uuid", checklistItem.getVisit().getUuid());
                intent.putExtra("checklist_item_uuid", checklistItem.getUuid());
                // A checklist id is passed only when it is above 0. Request EDIT_REMARK_REQUEST_CODE rebuilds the list
                // on return, whatever the result.
                if (visit.getChecklistId() > 0) {
                    intent.putExtra("checklist_id", visit.getChecklistId());
                }
                startActivityForResult(intent, AppConstants.EDIT_REMARK_REQUEST_CODE);
            }

            @Override
            public void onLocatePDF(final ChecklistItem checklistitem) {
                // An item with a location on a PDF opens that document at the location. When the
                // file is not present locally it is downloaded first, and if the document row is
                // gone only a toast is shown.
                if (checklistitem.hasLocationOnPDF()) {
                    Document document = realm.where(Document.class).equalTo("id", checklistitem.getDocId()).findFirst();
                    if (document != null) {
                        if (document.getFileName() != null && document.getUri(ReportEditActivity.this) != null)
                            CustomPDFActivity.showDocument(ReportEditActivity.this, document,  checklistitem, null,false,null, false, false);
                        else
                            downloadDocumentInner(document, e -> {
                                CustomPDFActivity.showDocument(ReportEditActivity.this, document, checklistitem,null, false, null, false, false);
                            });
                    } else {
                        Toast.makeText(ReportEditActivity.this, R.string.document_is_no_longer_available, Toast.LENGTH_SHORT).show();
                    }

                } else {
                    // With no location yet, the document list opens in select mode for this item;
                    // it is not started for a result.
                    Intent intent = new Intent(ReportEditActivity.this, DocumentListKActivity.class);
                    intent.putExtra("site_uuid", siteUuid);
                    intent.putExtra("checklist_item_uuid", checklistitem.getUuid());
                    intent.putExtra("pdf_mode_select", true);
                    startActivity(intent);
                }
            }

            @Override
            public void onAddChecklistLocations(ChecklistItem checklistitem) {
                // Multiple-location mode checks only the document's file name. When the name is
                // empty, the file is downloaded before the viewer opens.
                Document document = realm.where(Document.class).equalTo("id", checklistitem.getDocId()).findFirst();
                if (document != null) {
                    if (!TextUtils.isEmpty(document.getFileName())) {
                        openPdfViewerWithMultipleLocations(checklistitem, document);
                    } else {
                        pdfPlanNotAvailableAction(checklistitem, document);
                    }
                } else Toast.makeText(ReportEditActivity.this, R.string.document_is_no_longer_available, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onAddArea(ChecklistItem checklistitem, int position) {
                // The row position travels through the section screen and comes back in
                // SELECTION_CODE, so only that row is redrawn.
                startActivityForResult(SectionSelectActivity.Companion.newIntent(ReportEditActivity.this, siteUuid, checklistitem.getUuid(), position), SectionSelectActivity.SELECTION_CODE);
            }

            // Toggles a contact's presence on this visit. Existing links for this visit are
            // removed from the contact, deleted and dropped from the visit; otherwise a new link
            // is created. In both cases the visit is flagged as not uploaded.
            public void onItemContactClick(String contactUuid) {
                ContactDetail contactDetail = realm.where(ContactDetail.class).equalTo("uuid", contactUuid).findFirst();
                RealmResults<VisitContactDetail> pVisitContactDetails = contactDetail.getVisitContactDetails().where().equalTo("visitUuid", visitUuid).findAll();

                if (pVisitContactDetails.size() != 0) {
                    realm.executeTransaction(realm -> {
                        contactDetail.getResponsibles().removeAll(pVisitContactDetails);
                        pVisitContactDetails.deleteAllFromRealm();
                        visit.getVisitContactDetails().removeAll(pVisitContactDetails);
                    });

                    configureAdapterChecklist();
                } else {
                    createVisitContactDetail(contactDetail);
                }

                markReportAsChanged();
            }

            public void onItemPictureClick(VisitPicture visitPicture) {
                onVisitPictureClick(visitPicture);
            }

            public void onClickedDeleteButton(final VisitPicture visitPicture) {

                new DialogCustom().title(getString(R.string.this_will_delete_your_picture_are_you_sure)).firstButtonText(getString(R.string.delete)).secondButtonText(getString(R.string.cancel))
                        .firstButtonCallback(() -> {
                            // Clearing the checklist flag makes the manager delete a visit picture
                            // rather than a checklist picture.
                            managerPictures.isChecklistPicture = false;
                            managerPictures.deletePhotoInDB(visitPicture);
                            configureAdapterChecklist();
                            return Unit.INSTANCE;
                        }).twoButtons().isCancelable(true).build(ReportEditActivity.this).show();
            }

            public void onClickedSketchButton(VisitPicture pVisitPicture) {
                // Sketching needs the picture's local file; if it is missing, only an error dialog
                // is shown.
                if (pVisitPicture.getFile() != null && pVisitPicture.getFile().exists()) {
                    startActivity(new Intent(ReportEditActivity.this, PictureActivity.class)
                            .putExtra("picture_path", pVisitPicture.getFile().toString())
                            .putExtra("thumb_path", pVisitPicture.getThumbnailFile().toString())
                    );
                } else {
                    showDialog(getString(R.string.could_not_find_file_for_sketching_please_try_again), getString(R.string.error));
                }
            }

            @Override
            public void onFooterSaveButtonTapped() {
                saveReport();
            }

            @Override
            public void onPDFButtonTapped() {
                openActivity(DocumentListKActivity.class, siteUuid, null, false, true);
            }

            @Override
            public void addVisitPictureTapped() {
                // Checks permissions for the photo source dialog; onRequestPermissionsResult opens
                // the dialog once permission is granted.
                managerPictures.checkPermission();
            }

            @Override
            public void addVisitPictureTappedCamera() {
                Timber.d("addVisitPictureTappedCamera -----");
                managerPictures.checkPermissionCamera();
            }

            @Override
            public void onStatusChanged(final String newStatus) {
                // A null status counts as "", so choosing an empty status for a visit without a
                // status writes nothing.
                boolean statusCompare = TextUtils.equals(visit.getStatus() == null ? "" : visit.getStatus(), newStatus);

                // Only a real change is written, and it also clears the uploaded flag so the visit
                // is sent again.
                if (!statusCompare) {
                    realm.executeTransaction(realm -> {
                        visit.setUploaded(false);
                        visit.setStatus(newStatus);

                        realm.copyToRealmOrUpdate(visit);
                    });
                }
            }

            @Override
            public void onCallPhone(String phoneNumber) {
                // Devices without telephony cannot dial, so the number is shown in a dialog
                // instead.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.phone_number), phoneNumber);
                }
            }

            @Override
            public void inClickWeather() {
                // Ignores a quick second tap so that two weather requests and progress dialogs are
                // not started.
                if(isNotDoubleClick()) {
                    clickWeather();
                }
            }
        }, this);

        recyclerView.setAdapter(adapterChecklistItem);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(layoutManager);

        // Draws section headers for the adapter's header rows; it needs both the recycler and the
        // adapter.
        SectionHeaderDecoration sectionHeaderDecoration = new SectionHeaderDecoration(recyclerView, adapterChecklistItem);
        recyclerView.addItemDecoration(sectionHeaderDecoration);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Shows the progress dialog first, then asks for location permission and a fix. Each failure
     * path hides the dialog itself: a missing permission shows a toast, and a GPS error offers the
     * location settings screen. On success getWeather hides the dialog when the request finishes.
     */
    private void clickWeather() {
        showProgressDialog(getString(R.string.downloading), false);

        LocationUtils.checkCurrentLocationPermission(this, () -> {
            LocationUtils.getCurrentLocation(this, (lat, lng) -> {
                // A missing latitude or longitude is sent as 0.
                getWeather(lat != null ? lat.floatValue() : 0f, lng != null ? lng.floatValue() : 0f);
                return Unit.INSTANCE;
            }, (throwable) -> {
                hideProgressDialog();
                if (throwable instanceof NeedGpsError) {
                    new DialogCustom()
                            .title("Need enable GPS")
                            .body("Try again after enable GPS")
                            .firstButtonText(getString(R.string.ok))
                            .secondButtonText(getString(R.string.cancel))
                            .firstButtonCallback(() -> {
                                // The settings screen is opened for a result, but onActivityResult
                                // ignores GET_LOCATION_SETTINGS, so the user must tap the weather
                                // button again.
                                startActivityForResult(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), GET_LOCATION_SETTINGS);
                                return Unit.INSTANCE;
                            })
                            .twoButtons()
                            .build(this).show();
                }
                Timber.i("--- onClickWeather throwable: " + throwable);
                return Unit.INSTANCE;
            });
            return Unit.INSTANCE;
        }, () -> {
            hideProgressDialog();
            Toast.makeText(this, "Need permissions", Toast.LENGTH_SHORT).show();
            return Unit.INSTANCE;
        });
        Timber.i("--- onClickWeather ");
    }

    /**
     * Requests current weather for the given position and passes the parsed text to the adapter.
     * Units follow the device language: any language code containing "en" gets imperial units and
     * "m/h", all others metric and "m/s".
     */
    private void getWeather(float lat, float lng) {
        final String lang = getResources().getConfiguration().locale.getLanguage();

        Timber.i("--- lang: " + lang);

        Timber.i("--- onClickWeather lang: " + lang);
        Timber.i("--- onClickWeather lat: " + lat + "  lon: " + lng);

        String unit = "metric";
        String unitSpeed = "m/s";

        if (lang.toLowerCase().contains("en")) {
            unit = "imperial";
            unitSpeed = "m/h";
        }
        final String unitChild = unitSpeed;

        if (client == null) client = new WeatherServiceGenerator().createService(Client.class);

        // The request runs on the IO scheduler and its result is delivered on the main thread.
        // Both outcomes hide the progress dialog; an error shows its message in a dialog.
        disposable.add(client.getWeather(lat, lng, "YOUR_WEATHER_API_KEY", unit)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(m -> {
                    hideProgressDialog();
                    adapterChecklistItem.setWeather(ParserUtil.getStringWeather(m, unitChild));
                }, e -> {
                    hideProgressDialog();
                    showDialogTitle(e.getMessage());
                }));
    }

    /**
     * Builds a non-cancelable progress dialog with a horizontal, indeterminate bar and no number
     * or percent text; a null message falls back to the sync-all-projects text.
     */
    private ProgressDialog getSyncDialog(String message) {
        ProgressDialog progressDialog = new ProgressDialog(this);
        progressDialog.setTitle(getString(R.string.sync_in_progress));
        progressDialog.setMessage(message != null ? message : getString(R.string.syncing_all_projects));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(true);
        progressDialog.setProgressNumberFormat(null);
        progressDialog.setProgressPercentFormat(null);
        progressDialog.setCancelable(false);
        return progressDialog;
    }

    private void openPdfViewerWithMultipleLocations(final ChecklistItem pChecklistItem, final Document document) {
        CustomPDFActivity.showDocument(ReportEditActivity.this, document, pChecklistItem, null,false, null, false, true);
    }

    /**
     * The plan file is not present yet, so it is downloaded first and the multi-location viewer
     * opens only after a successful download.
     */
    private void pdfPlanNotAvailableAction(final ChecklistItem pChecklistItem, final Document document) {
        downloadDocumentInner(document, e -> {
            openPdfViewerWithMultipleLocations(pChecklistItem, document);
        });
    }

    /**
     * Shows a cancelable progress dialog while the document downloads. The callback runs only when
     * no error is returned, and always with null; on an error an alert is shown and the caller's
     * action is skipped.
     */
    private void downloadDocumentInner(Document document, Document.OnDownloadDone onDownloadDone) {
        TransparentProgressDialog progressDialog = new TransparentProgressDialog(this);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        progressDialog.show();
        progressDialog.setContentView(R.layout.dialog_progress_sync);
        progressDialog.setTextView(getString(R.string.downloading));

        ApiHelperImpl.downloadDocument(document, e -> {
            progressDialog.dismiss();
            if (e != null) {
                showDialogTitle(R.string.unable_to_download_document);
            } else {
                onDownloadDone.onDownloadDone(null);
            }
        });
    }

    /**
     * Handles the buttons of the long-press "more" dialog; editing repeats the row's name tap, so
     * both open the remark editor with the same extras.
     */
    private DialogCheckListMore.OnDialogButtonClickListener moreListener = new DialogCheckListMore.OnDialogButtonClickListener() {
        @Override
        public void onClickEdit(ChecklistItem checklistItem) {
            Intent intent = new Intent(ReportEditActivity.this, RemarkEditActivity.class);
            intent.putExtra("title", getString(R.string.update_remark));
            intent.putExtra("category_name", checklistItem.getCategoryName());
            intent.putExtra("visit_uuid", checklistItem.getVisit().getUuid());
            intent.putExtra("checklist_item_uuid", checklistItem.getUuid());
            if (visit.getChecklistId() > 0) {
                intent.putExtra("checklist_id", visit.getChecklistId());
            }
            startActivityForResult(intent, AppConstants.EDIT_REMARK_REQUEST_CODE);
        }

        @Override
        public void onClickDuplicate(ChecklistItem checklistItem) {
            duplicateRemark(checklistItem);
        }

        @Override
        public void onClickReset(ChecklistItem checklistItem) {
            resetRemark(checklistItem);
        }

        @Override
        public void onClickDelete(ChecklistItem checklistItem) {
            new DialogCustom().title(getString(R.string.this_will_delete_your_remark)).body(getString(R.string.are_you_sure)).firstButtonText(getString(R.string.delete)).secondButtonText(getString(R.string.cancel))
                    .firstButtonCallback(() -> {
                        deleteCheckListItemInDB(checklistItem);
                        return Unit.INSTANCE;
                    }).twoButtons().isCancelable(true).build(ReportEditActivity.this).show();
        }

        @Override
        public void onClickSend(ChecklistItem checklistItem) {
            // Sharing works only for items known to the server (id above 0) and already uploaded,
            // the same rule showRemarkDialog uses to offer the button.
            if ((checklistItem.getIdFromServer() > 0) && checklistItem.isUploaded()) {
                if (!AndroidExtensionsKt.isNetworkAvailable(ReportEditActivity.this)) {
                    showErrorDialog(getString(R.string.title_internet_connection_false), getString(R.string.internet_connection_false));
                } else {
                    // Opens the item's online send page in a custom tab.
                    CustomTabHelper.showPage(AppConstants.getCheckListItemsOnlineSendUrl(checklistItem.getIdFromServer()), ReportEditActivity.this);
                }
            }
        }
    };

    private void showRemarkDialog(final ChecklistItem checklistItem) {
        // The share option is offered only for items with a server id above 0 that are already
        // uploaded.
        boolean shareRemark = checklistItem.getIdFromServer() > 0 && checklistItem.isUploaded();
        dialogNewMore.initDialogMore(this, moreListener, checklistItem, shareRemark);
    }

    private void showErrorDialog(String title, String message) {
        // The support text is appended straight after the message.
        showDialog(title, message + getString(R.string.mail_us_at_support_archisnapper_com));
    }

    /**
     * After confirmation, empties a remark: it deletes the picture files from storage, then in one
     * transaction deletes its pictures, notes, responsibles and locations and clears status, date,
     * area, marker and document. The item is marked as not uploaded and timestamped.
     */
    private void resetRemark(final ChecklistItem checklistItem) {
        new DialogCustom().title(getString(R.string.are_you_sure)).body(getString(R.string.this_will_remove_all_pictures_notes_assigness_and_sections_from_this_remark)).firstButtonText(getString(android.R.string.ok)).secondButtonText(getString(R.string.cancel))
                .firstButtonCallback(() -> {
                    // Files are removed before the transaction because the picture records they
                    // depend on are deleted inside it.
                    if (checklistItem.getChecklistPictures() != null) {
                        for (ChecklistPicture checklistPicture : checklistItem.getChecklistPictures()) {
                            BasePicture.removeImageFilesFor(checklistPicture);
                        }
                    }

                    realm.executeTransaction(realm -> {
                        if (checklistItem.getChecklistPictures() != null) {
                            // Each deleted child list is replaced with a new empty list, so later
                            // code reading these lists gets an empty list rather than the deleted
                            // one.
                            checklistItem.getChecklistPictures().deleteAllFromRealm();
                            checklistItem.setChecklistPictures(new RealmList<>());
                        }
                        if (checklistItem.getChecklistNotes() != null) {
                            checklistItem.getChecklistNotes().deleteAllFromRealm();
                            checklistItem.setChecklistNotes(new RealmList<>());
                        }
                        if (checklistItem.getResponsibles() != null) {
                            checklistItem.getResponsibles().deleteAllFromRealm();
                            checklistItem.setResponsibles(new RealmList<>());
                        }
                        checklistItem.setStatus(null);
                        checklistItem.setUpdatedAt(new Date());
                        checklistItem.setUploaded(false);
                        checklistItem.setDate(null);
                        checklistItem.setAreaId(0);
                        checklistItem.setAreaName(null);
                        checklistItem.setMarkerX(0.0F);
                        checklistItem.setMarkerY(0.0F);
                        checklistItem.setDocId(0);
                        if (!CommonExtensionsKt.isNullOrEmpty(checklistItem.getChecklistLocations())) {
                            checklistItem.getChecklistLocations().deleteAllFromRealm();
                        }

                        realm.copyToRealmOrUpdate(checklistItem);
                    });

                    configureAdapterChecklist();
                    return Unit.INSTANCE;
                }).twoButtons().isCancelable(true).build(ReportEditActivity.this).show();
    }

    /**
     * Inserts a copy of the remark right after the original in the visit's item list. For example,
     * an original at index 3 gives a copy at index 4. If the original is not in the list, indexOf
     * returns -1 and the copy goes to index 0.
     */
    private void duplicateRemark(final ChecklistItem checklistitem) {
        realm.executeTransaction(realm -> {
            int index = visit.getChecklistItems().indexOf(checklistitem) + 1;

            ChecklistItem cloneOfChecklistItem = ChecklistItem.cloneChecklistItem(realm, visit, checklistitem, true, false);
            // The copy gets no first-seen label and is tied to this visit before it is stored.
            cloneOfChecklistItem.setFirstSeenLabel(null);
            cloneOfChecklistItem.setVisit(visit);

            cloneOfChecklistItem = realm.copyToRealmOrUpdate(cloneOfChecklistItem);

            // Locations are copied only after the clone is stored, so they attach to the managed
            // copy.
            ChecklistLocation.cloneCheckListItemLocations(realm, checklistitem, cloneOfChecklistItem);

            visit.getChecklistItems().add(index, cloneOfChecklistItem);

            // Runs inside the open transaction; configureAdapterChecklist checks isInTransaction
            // before it opens one.
            configureAdapterChecklist();
        });
    }

    /**
     * Deletes a remark and its children. The item is first added to a delete list kept by
     * KdbHelperImpl, while its data can still be read, then removed in one Realm transaction.
     */
    private void deleteCheckListItemInDB(final ChecklistItem checklistItem) {
        new KdbHelperImpl().addChecklistItemToDeleteList(checklistItem);

        realm.executeTransaction(realm -> {
            checklistItem.setUploaded(true);
            if (checklistItem.getVisit() != null) {
                // The visit's uploaded flag is set to the opposite of its isNeedUpload result
                // before the item leaves its list.
                checklistItem.getVisit().setUploaded(!checklistItem.getVisit().isNeedUpload());
                checklistItem.getVisit().getChecklistItems().remove(checklistItem);
                checklistItem.setVisit(null);
            }
            // Notes, responsibles and pictures are deleted before the item itself, then every item
            // with this uuid is deleted.
            checklistItem.getChecklistNotes().deleteAllFromRealm();
            checklistItem.getResponsibles().deleteAllFromRealm();
            checklistItem.getChecklistPictures().deleteAllFromRealm();
            realm.where(ChecklistItem.class).equalTo("uuid", checklistItem.getUuid()).findAll().deleteAllFromRealm();
        });

        // Rebuilds the full list; no filter is applied here, so every item shows until
        // filterObservations runs again.
        configureAdapterChecklist();
    }

    /**
     * Flags the visit for upload only when it reports unsaved changes; save and back both go
     * through here.
     */
    private void markReportAsChangedIfNeeded() {
        if (visit.hasUnsavedChanges()) {
            markReportAsChanged();
        }
    }

    /**
     * Clearing the uploaded flag marks the visit as needing upload; copyToRealmOrUpdate writes the
     * visit back by its key.
     */
    private void markReportAsChanged() {
        realm.executeTransaction(realm -> {
            visit.setUploaded(false);
            realm.copyToRealmOrUpdate(visit);
        });
    }

    /**
     * Links a contact to this visit with a new link object that has a random uuid. The link is
     * added to the contact's and the visit's lists, each behind a contains check, then stored, and
     * the list is rebuilt to show the change.
     */
    private void createVisitContactDetail(final ContactDetail contactDetail) {
        realm.executeTransaction(realm -> {
            VisitContactDetail pVisitContactDetail = new VisitContactDetail();
            pVisitContactDetail.setUuid(UUID.randomUUID().toString());
            pVisitContactDetail.setContactDetailUuid(contactDetail.getUuid());
            pVisitContactDetail.setContactDetail(contactDetail);
            pVisitContactDetail.setVisit(visit);
            pVisitContactDetail.setVisitUuid(visitUuid);

            ContactDetail currentContactDetail = realm.where(ContactDetail.class).equalTo("uuid", contactDetail.getUuid()).findFirst();

            if (!currentContactDetail.getResponsibles().contains(pVisitContactDetail)) {
                currentContactDetail.getVisitContactDetails().add(pVisitContactDetail);
                realm.insertOrUpdate(currentContactDetail);
            }

            Visit currentVisit = realm.where(Visit.class).equalTo("uuid", visitUuid).findFirst();

            if (!currentVisit.getVisitContactDetails().contains(pVisitContactDetail)) {
                currentVisit.getVisitContactDetails().add(pVisitContactDetail);
                realm.insertOrUpdate(currentVisit);
            }

            realm.insertOrUpdate(pVisitContactDetail);
        });

        configureAdapterChecklist();
    }

    /**
     * Rebuilds the full list and the adapter's contacts and pictures from Realm. It is safe to
     * call repeatedly because initChecklistSection builds the adapter only once.
     */
    private void configureAdapterChecklist() {
        initChecklistSection();

        checklistItemsList.clear();
        List<String> categoryNames = new ArrayList<>();

        // The layout state is saved here and restored at the end, so resetting the adapter keeps
        // the user's scroll position.
        Parcelable recyclerViewState = recyclerView.getLayoutManager().onSaveInstanceState();


        // A report made from a checklist is grouped by that checklist's sections, ordered by
        // position. Items are matched by category name equal to the section name and keep their
        // stored order.
        if (visit.getChecklistId() > 0) {
            Checklist checklist = realm.where(Checklist.class).equalTo("id", visit.getChecklistId()).findFirst();
            if (checklist != null) {
                final RealmResults<Section> sections = checklist.getSections().sort("position");

                for (int j = 0; j < sections.size(); j++) {
                    Section section = sections.get(j);
                    checklistItemsList.add(section);
                    categoryNames.add(section.getName());
                    final RealmResults<ChecklistItem> checklistItems = visit.getChecklistItems().where().equalTo("categoryName", section.getName()).findAll();
                    checklistItemsList.addAll(checklistItems);
                }
            }
        } else {
            // Other reports are grouped by all categories, ordered by position, and each
            // category's items are also ordered by position.
            final RealmResults<Category> categories = realm.where(Category.class).findAllSorted("position");

            for (int i = 0; i < categories.size(); i++) {
                final Category category = categories.get(i);
                checklistItemsList.add(category);
                categoryNames.add(category.getName());
                final RealmResults<ChecklistItem> checklistItems = visit.getChecklistItems().where().equalTo("categoryName", category.getName()).findAllSorted("position");
                for (ChecklistItem c : checklistItems) {
                    Timber.d("fatal -> update list -> checkListItem name = " + c.getName() + ", pos = " + c.getPosition());
                }
                checklistItemsList.addAll(checklistItems);
            }
        }
        final RealmList<ChecklistItem> checklistItems = visit.getChecklistItems();

        // Items whose category name matched no header get a new, unstored Category header appended
        // at the end. For example, items in "Roof" with no Roof category or section get a "Roof"
        // header after all others. categoryNames ensures each such header is added once.
        for (int l = 0; l < checklistItems.size(); l++) {
            final String categoryName = checklistItems.get(l).getCategoryName();
            if (!categoryNames.contains(categoryName)) {
                Category category = new Category();
                category.setName(categoryName);
                checklistItemsList.add(category);
                categoryNames.add(categoryName);
                final RealmResults<ChecklistItem> checkLists = visit.getChecklistItems().where().equalTo("categoryName", categoryName).findAllSorted("position");
                checklistItemsList.addAll(checkLists);
            }
        }

        // The adapter's observations mode follows whether the visit is always editable.
        adapterChecklistItem.observationsMode = visit.isAlwaysEditable();
        adapterChecklistItem.setChecklistItemsList(checklistItemsList);

        // Contacts are ordered by the contactDetailTypePosition field.
        final RealmResults<ContactDetail> contactDetails = site.getContactDetails().sort("contactDetailTypePosition");
        boolean createTransaction = false;

        // A transaction is opened only when none is open, so this also works when called from
        // inside duplicateRemark's transaction.
        if (!realm.isInTransaction()) {
            realm.beginTransaction();
            createTransaction = true;
        }
        if (createTransaction) {
            realm.commitTransaction();
        }

        ArrayList<Object> contactDetailList = new ArrayList<>(contactDetails);
        adapterChecklistItem.setContactsList(contactDetailList);

        // Visit pictures are shown newest first; onVisitPictureClick and getPhotoPath reverse the
        // URL lists to match this order.
        RealmResults<VisitPicture> visitPictures = visit.getVisitPictures().sort("createdAt", Sort.DESCENDING);
        ArrayList<Object> visitPictureList = new ArrayList<>(visitPictures);
        adapterChecklistItem.setImagesList(visitPictureList);
        adapterChecklistItem.updateLists();

        adapterChecklistItem.recyclerView = recyclerView;
        recyclerView.setAdapter(adapterChecklistItem);
        recyclerView.getLayoutManager().onRestoreInstanceState(recyclerViewState);
    }

    /**
     * Save only flags the visit for upload when it has unsaved changes; the toast is shown whether
     * or not anything changed.
     */
    private void saveReport() {
        markReportAsChangedIfNeeded();
        Toast.makeText(this, R.string.changes_save, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onBackPressed() {
        markReportAsChangedIfNeeded();

        Timber.i("--- isReport visit: " + visit.isAlwaysEditable());

        // Only reports that are not always editable give RESULT_OK to the caller; both branches
        // then close the screen.
        if (visit.isAlwaysEditable()) {
            super.onBackPressed();
        } else {
            setResult(RESULT_OK);
           super.onBackPressed();
        }
    }

    /**
     * The two flags clear the task, so the project list becomes the only screen left.
     */
    private void gotoProjectListActivity() {
        Intent intent = new Intent(this, ProjectListActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }

    /**
     * Starts a child screen with the site and checklist item uuids; the add flag is set only when
     * requested.
     */
    private void openActivity(Class activityOpen, String siteUuid, String uuidCheckList, boolean shouldOpenAddDialog, boolean isPdfListActivity) {
        Intent intent = new Intent(this, activityOpen);
        intent.putExtra("site_uuid", siteUuid);
        intent.putExtra("checklist_item_uuid", uuidCheckList);
        if (shouldOpenAddDialog) {
            intent.putExtra("should_open_add_dialog", true);
        }
        // Only PDF selection expects a result (FROM_DOCUMENT_ACTIVITY), which rebuilds and refilters the list.
        if (isPdfListActivity) {
            intent.putExtra("pdf_mode_select", true);
            intent.putExtra("visit_uuid", visitUuid);

            startActivityForResult(intent, CommonListActivity.FROM_DOCUMENT_ACTIVITY);
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PicturesManager.PERMISSION_REQUEST_DIALOG:
                // Either of the first two permissions is enough: with results {DENIED, GRANTED}
                // the photo dialog still opens, while an empty result array opens nothing.
                if ((grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults.length > 1 && grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    managerPictures.initDialogNewPhoto();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (requestCode) {
            case CommonListActivity.ASSIGNEE_RESULT:
            case CommonListActivity.SECTION_RESULT:
                // The filter dialog's counters take the sizes of the static lists the child screen
                // filled, and the list is then refiltered with them.
                FiltersDialogReports.setSelectedValue(CommonListActivity.filterAssigneeList.size(), CommonListActivity.filterSectionList.size());
                filterObservations();
                break;
            case SectionSelectActivity.SELECTION_CODE:
                if (resultCode == RESULT_OK && data != null) {
                    int pos = data.getIntExtra("position", -1);
                    // Only a valid returned row is redrawn; -1 or a position past the end is
                    // ignored.
                    if (pos != -1 && pos < adapterChecklistItem.getItemCount()) {
                        adapterChecklistItem.notifyItemChanged(pos);
                    }
                }
                break;
            case GET_LOCATION_SETTINGS:
                break;
            case AppConstants.ADD_REMARK_REQUEST_CODE:
                if (resultCode == RESULT_OK) {
                    Timber.i("--- onActivityResult ADD_REMARK_REQUEST_CODE");
                    // The list is rebuilt and refiltered before the uuid is stored, so the scroll
                    // in onResume looks in the updated list.
                    configureAdapterChecklist();
                    filterObservations();
                    Toast.makeText(this, R.string.checklist_item_created_toast, Toast.LENGTH_SHORT).show();
                    Bundle extras = data.getExtras();

                    if (extras != null) {
                        String uuid = extras.getString("checklist_item_uuid");
                        if (uuid != null) {
                            scrollToCIUuid = uuid;
                            Timber.d("fatal -> scrollToCIUuid is updated, and = " + scrollToCIUuid);
                        } else {
                            Timber.d("fatal -> must scroll to position, but uuid is null");
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    Toast.makeText(this, R.string.checklist_item_canceled_toast, Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(this, R.string.checklist_item_failed_toast, Toast.LENGTH_LONG).show();
                }
                break;
            case AppConstants.EDIT_REMARK_REQUEST_CODE:
                // Editing rebuilds and refilters on any result code, including a cancel.
                configureAdapterChecklist();
                filterObservations();
                break;
            case CommonListActivity.FROM_DOCUMENT_ACTIVITY:
                configureAdapterChecklist();
                filterObservations();
                Timber.e("--- downloadDocument DocumentListKActivity FROM_DOCUMENT_ACTIVITY");
                break;
            default:
                // Other request codes come from the camera or gallery flows started by the picture
                // manager, which handles them.
                managerPictures.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        managerPictures.onSaveActivityState(savedInstanceState);
        // Saving the uuid lets initData reopen the same report after recreation instead of
        // creating a new one.
        savedInstanceState.putString("visit_uuid", visitUuid);
        super.onSaveInstanceState(savedInstanceState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        managerPictures.onRestoreActivityState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * Writes empty status and name filters, so each new screen starts unfiltered; a JSON error is
     * only logged.
     */
    private void initObservationsFilter() {
        try {
            JSONObject json = new JSONObject();
            json.put("status", "");
            json.put("name", "");
            ManagerSharedPreferences.setObservationsFilters(json.toString());
        } catch (JSONException e) {
            Timber.e(e);
        }
    }

    /**
     * Builds the filtered adapter list from checklistItemsList. Headers are always kept, even when
     * none of their items pass. Items must pass every active filter: status, name terms, assignees
     * and section. It also sets filterText and the adapter's filter flag.
     */
    private void filterObservations() {

        Timber.i("--- filterObservations");
        String strStatusFilter = "";
        String strNameFilter = "";

        try {
            // The stored JSON may lack a key, in which case that filter stays empty; a parse error
            // is logged and leaves both filters empty.
            JSONObject json = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
            if (json.has("status")) {
                strStatusFilter = json.getString("status");
            } else {
                strStatusFilter = "";
            }

            if (json.has("name")) {
                strNameFilter = json.getString("name");
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        // With no filter of any kind every item is kept without being checked.
        boolean isResetMode = CommonExtensionsKt.isNullOrEmpty(strStatusFilter) &&
                CommonExtensionsKt.isNullOrEmpty(strNameFilter) &&
                CommonListActivity.filterAssigneeList.isEmpty() &&
                CommonListActivity.filterSectionList.isEmpty();

        final List<Object> checkList = new ArrayList<>();
        int countAll = 0;
        int countOnFilter = 0;
        for (Object checkItem : checklistItemsList) {
            if (checkItem instanceof ChecklistItem) {
                if (isResetMode) {
                    countAll++;
                    countOnFilter++;
                    checkList.add(checkItem);
                } else {
                    countAll++;

                    ChecklistItem item = (ChecklistItem) checkItem;
                    String status = item.getStatus();
                    // Items without a status are matched as "undefined", so choosing the undefined
                    // button shows them.
                    if (status == null) {
                        status = "undefined";
                    }
                    if (!TextUtils.isEmpty(strStatusFilter) && !status.equals(strStatusFilter)) {
                        continue;
                    }

                    // comma-separated name terms; an item passes when any non-empty term matches
                    boolean filterNameCheck = true;
                    // Terms are split on a comma followed by any spaces. For example, "roof, wall"
                    // gives "roof" and "wall", and an item named "Wall crack" passes on "wall".
                    // The match ignores case.
                    List<String> nameArray = Arrays.asList(strNameFilter.split(",[ ]*"));
                    for (String name : nameArray) {
                        if (TextUtils.isEmpty(name)) continue;
                        if (item.getName().toLowerCase().contains(name.toLowerCase())) {
                            filterNameCheck = true;
                            break;
                        }
                        filterNameCheck = false;
                    }
                    if (!filterNameCheck) continue;

                    // With no assignee filter this starts true. Otherwise an item passes when any
                    // of its responsibles has a contact uuid equal to any selected assignee's
                    // uuid; responsibles without a contact uuid are skipped.
                    boolean filterResponsibleCheck = CommonListActivity.filterAssigneeList.isEmpty();
                    for (Responsible responsible : item.getResponsibles()) {
                        if (responsible == null || responsible.getContactDetailUuid() == null) {
                            continue;
                        }

                        for (AssigneeModel assigneeModel : CommonListActivity.filterAssigneeList) {
                            if (assigneeModel.getUuid().equals(responsible.getContactDetailUuid())) {
                                filterResponsibleCheck = true;
                                break;
                            }
                        }
                    }

                    if (!filterResponsibleCheck) continue;

                    // With no section filter this starts true. Otherwise an item with no area name
                    // is dropped, and others pass only when the area name equals a selected
                    // section's name.
                    boolean filterSectionCheck = CommonListActivity.filterSectionList.isEmpty();
                    String areaCheckListName = item.getAreaName();

                    if (areaCheckListName == null && !filterSectionCheck) continue;

                    for (SectionModel section : CommonListActivity.filterSectionList) {
                        Timber.i("--- areaCheckListName: " + areaCheckListName + "   |||| model.getName: " + section.getName());

                        if (areaCheckListName != null && areaCheckListName.equals(section.getName())) {
                            filterSectionCheck = true;
                            break;
                        }
                    }

                    if (!filterSectionCheck) continue;

                    checkList.add(checkItem);
                    countOnFilter++;
                }
            } else if (checkItem instanceof Category || checkItem instanceof Section) {
                checkList.add(checkItem);
            }
        }

        boolean isFilteredActive;
        // For example, 5 of 12 items passing gives a bold "5/12" and marks the filter active,
        // while 12 of 12 gives plain "12/12".
        if (countOnFilter < countAll) {
            filterText = Html.fromHtml("<b>" + countOnFilter + "/" + countAll + "</b>");
            isFilteredActive = true;
        } else {
            filterText = Html.fromHtml(countOnFilter + "/" + countAll);
            isFilteredActive = false;
        }

        adapterChecklistItem.setFilterActive(isFilteredActive);
        adapterChecklistItem.setChecklistItemsList(checkList);
        adapterChecklistItem.notifyDataSetChanged();
    }

    /**
     * Opens the viewer on the tapped visit picture. Its index k comes from matching its local
     * image path, or its URL when no path is set, against the visit's URL list reversed to newest
     * first, and k stays 0 when nothing matches. Offline it shows the local files; online it
     * downloads first.
     */
    private void onVisitPictureClick(VisitPicture dataVisitPicture) {
        if (dataVisitPicture.getVisit() != null) {
            String uuid = dataVisitPicture.getVisit().getUuid();
            ArrayList<String> urls = (ArrayList<String>) dataVisitPicture.getVisit().getVisitPicturesUrl();
            Collections.reverse(urls);
            int k = 0;

            for (int i = 0; i < urls.size(); i++) {
                String photoUrl = ((dataVisitPicture.getImagePath() != null) && !dataVisitPicture.getImagePath().isEmpty()) ? dataVisitPicture.getImagePath() : dataVisitPicture.getUrl();

                if (urls.get(i).equals(photoUrl)) {
                    k = i;
                    break;
                }
            }

            ArrayList<String> photoPaths = getPhotoPath(uuid, PictureType.VISIT_PIC);

            if (!AndroidExtensionsKt.isNetworkAvailable(ReportEditActivity.this)) {
                // Offline with no local files there is nothing to show, so a no-connection error
                // appears instead.
                if (!photoPaths.isEmpty()) {
                    startActivity(PictureViewerActivity.getStartIntent(this, photoPaths, k));
                } else {
                    showDialog(getString(R.string.error), getString(R.string.internet_connection_false));
                }

            } else {
                downloadPictures(uuid, PictureType.VISIT_PIC, k);
            }
        }
    }

    /**
     * Same flow as for visit pictures, but for a checklist item's pictures; the adapter supplies
     * the index itself.
     */
    @Override
    public void onPictureClick(String checkListItemUuid, int position) {
        if (!AndroidExtensionsKt.isNetworkAvailable(ReportEditActivity.this)) {
            ArrayList<String> photoPaths = getPhotoPath(checkListItemUuid, PictureType.CHECKLIST_PIC);

            if (!photoPaths.isEmpty()) {
                startActivity(PictureViewerActivity.getStartIntent(this, photoPaths, position));
            } else {
                showDialog(getString(R.string.error), getString(R.string.internet_connection_false));
            }

        } else {
            downloadPictures(checkListItemUuid, PictureType.CHECKLIST_PIC, position);
        }
    }

    /**
     * Loads the pictures on the IO scheduler while the touch-blocking overlay is shown, then opens
     * the viewer on the main thread at the given index. The overlay is hidden and the flag reset
     * on success and on error; an error shows a generic dialog.
     */
    private void downloadPictures(String checkListItemUuid, PictureType pictureType, int pictureIndex) {
        // A second tap during a running download is ignored, so only one download and viewer start
        // at a time.
        if (downLoadProcess.get()) {
            return;
        }
        progressBarLayout.setVisibility(View.VISIBLE);
        disposable.add(Completable.fromAction(() -> {
            DownloadImageUtilKt.loadPicturesBase(checkListItemUuid, this, downLoadProcess, pictureType);
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(() -> {
            downLoadProcess.set(false);
            progressBarLayout.setVisibility(View.GONE);
            startActivity(PictureViewerActivity.getStartIntent(ReportEditActivity.this,  getPhotoPath(checkListItemUuid, pictureType), pictureIndex));
        }, throwable -> {
            downLoadProcess.set(false);
            progressBarLayout.setVisibility(View.GONE);
            showDialog(getString(R.string.error), getString(R.string.oops_something_went_wrong));
        }));

    }

    private void showDialog(String title, String message) {
        new DialogCustom()
                .title(title)
                .body(message)
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(ReportEditActivity.this).show();
    }

    @Override
    protected void onDestroy() {
        // Drops pending subscriptions before Realm closes, so no callback touches closed Realm
        // objects.
        disposable.clear();
        if (!realm.isClosed()) realm.close();
        // The filter lists are static and outlive this screen, so they are emptied to keep the
        // next report from starting filtered.
        CommonListActivity.filterAssigneeList.clear();
        CommonListActivity.filterSectionList.clear();
        checklistItemsList.clear();
        site = null;
        visit = null;
        clearFilterParams();
        super.onDestroy();
    }

    private void clearFilterParams() {
        CommonListActivity.filterAssigneeList.clear();
        CommonListActivity.filterSectionList.clear();
    }

    /**
     * Turns the stored picture names of a checklist item or a visit into absolute file paths in
     * the app's private "pictures" folder. The list is reversed to newest first, and null, empty
     * and "http" entries are skipped, so only local names give paths; for example "a.jpg" gives
     * the folder path plus "/a.jpg".
     */
    private ArrayList<String> getPhotoPath(String uuid, PictureType pictureType) {
        ArrayList<String> paths = new ArrayList<>();
        ArrayList<String> checkListPicturesUrl;

        if (pictureType == PictureType.CHECKLIST_PIC) {
            checkListPicturesUrl = (ArrayList<String>) realm.where(ChecklistItem.class).equalTo("uuid", uuid).findFirst().getCheckListPicturesUrl();
        } else {
            checkListPicturesUrl = (ArrayList<String>) realm.where(Visit.class).equalTo("uuid", uuid).findFirst().getVisitPicturesUrl();
        }

        Collections.reverse(checkListPicturesUrl);

        File folderPhoto = getDir("pictures", MODE_PRIVATE);

        for (String f : checkListPicturesUrl) {
            if (f != null && !f.isEmpty() && !f.contains("http")) {
                paths.add(folderPhoto.getAbsolutePath() + "/" + f);
            }
        }
        return paths;
    }

    @Override
    public void onClickAssignee() {
        // The assignee screen fills CommonListActivity.filterAssigneeList; ASSIGNEE_RESULT then
        // refilters the list.
        startActivityForResult(CommonListActivity.Companion.newIntent(ReportEditActivity.this, siteUuid, ParamType.ASSIGNEE), CommonListActivity.ASSIGNEE_RESULT);
    }

    @Override
    public void onClickSection() {
        startActivityForResult(CommonListActivity.Companion.newIntent(ReportEditActivity.this, siteUuid, ParamType.SECTION), CommonListActivity.SECTION_RESULT);
    }

    /**
     * The filter dialog is expected to have reset the stored filters already; this only reapplies
     * them.
     */
    @Override
    public void onClear() {
        filterObservations();
    }

    @Override
    public void onChangeCompactView() {
        adapterChecklistItem.notifyDataSetChanged();
    }

    /**
     * Request code for the location settings screen opened from the GPS dialog; onActivityResult
     * ignores it.
     */
    private final int GET_LOCATION_SETTINGS = 1231;


    /**
     * Status filter buttons: each button's tag is the status value written into the stored filter
     * JSON. The group's tint and the button background follow that status, and the list is
     * refiltered.
     */
    private CompoundButton.OnCheckedChangeListener onStatusChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            // Checking one button unchecks another, which fires this listener as well; only the
            // newly checked button is handled.
            if (!isChecked) return;

            String status = (String) buttonView.getTag();

            try {
                JSONObject json = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                json.put("status", status);

                ManagerSharedPreferences.setObservationsFilters(json.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }

            final SegmentedGroup parent = buttonView.getParent() instanceof SegmentedGroup ? (SegmentedGroup) buttonView.getParent() : null;

            int btnBgResId = -1;
            int colorResId;

            // "ok" and "not_ok" use their colors as tint and as button background. "undefined" and
            // any other tag, such as the all button, use a tint color with a drawable background.
            if ("ok".equals(status)) {
                colorResId = R.color.color_ok;
            } else if ("not_ok".equals(status)) {
                colorResId = R.color.color_nOK;
            } else if ("undefined".equals(status)) {
                colorResId = R.color.color_button_blue;
                btnBgResId = R.drawable.segmented_blank;
            } else {
                colorResId = R.color.color_black;
                btnBgResId = R.drawable.segmented_all;
            }

            // The tint and background change only when the button sits directly in a
            // SegmentedGroup; the filter is applied either way.
            if (parent != null) {
                parent.setTintColor(getResources().getColor(colorResId));

                if (btnBgResId != -1) buttonView.setBackground(ContextCompat.getDrawable(ReportEditActivity.this, btnBgResId));
                else buttonView.setBackgroundColor(ContextCompat.getColor(ReportEditActivity.this, colorResId));
            }

            filterObservations();
        }
    };

    /**
     * Stores the whole name field text after each edit and refilters, so typing "roof, wa" applies
     * both terms at once.
     */
    private TextWatcher onNameChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String name = s.toString();

            try {
                JSONObject json = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                json.put("name", name);

                ManagerSharedPreferences.setObservationsFilters(json.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }

            filterObservations();
        }
    };

    /**
     * Stores the text under a "contact" key and refilters; filterObservations reads only the
     * status and name keys.
     */
    private TextWatcher onContactChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String name = s.toString();

            try {
                JSONObject json = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                json.put("contact", name);

                ManagerSharedPreferences.setObservationsFilters(json.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }

            filterObservations();
        }
    };

    /**
     * Stores the text under a "section" key and refilters; section filtering in filterObservations
     * uses CommonListActivity.filterSectionList, not this key.
     */
    private TextWatcher onSectionChangeListener = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            String section = s.toString();

            try {
                JSONObject json = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
                json.put("section", section);

                ManagerSharedPreferences.setObservationsFilters(json.toString());
            } catch (JSONException e) {
                Timber.e(e);
            }

            filterObservations();
        }
    };
}
