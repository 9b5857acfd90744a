/*
 * Lists the reports (Visit records) of one Site stored in Realm and sends each one to an action
 * that depends on its upload state: local edit, delete, upload, open or edit online, view the
 * server PDF, clone, sign or send from the app. onCreate opens the shared Realm and looks up the
 * site named by the "site_uuid" extra. initUi builds the toolbar and the RecyclerView with its
 * adapter. onStart then requeries the list, newest first, so updateReportsList depends on both the
 * site lookup and the adapter already existing. Network actions go through ApiHelperImpl
 * callbacks, and most show a progress dialog that is dismissed on both success and failure. Every
 * edit screen is started with request code 245, so a successful edit also closes this list with
 * RESULT_OK.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain;
import com.ralmetor.archisnapper5.helpers.SharedFunctions;
import com.ralmetor.archisnapper5.utils.PsdPdfKitUtils;
import com.ralmetor.archisnapper5.utils.RvItemClickSupport;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.dialog.DialogReport;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.signPdfReport.SignPdfReportActivity;
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportListActivity;
import com.ralmetor.archisnapper5.views.adapters.AdapterReportsList;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;

import io.realm.Realm;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.Sort;

import java.util.ArrayList;

import kotlin.Unit;

import timber.log.Timber;

/**
 * Acts as the adapter's row listener, so body, icon and actions taps from each row come back here
 * as Visit callbacks.
 */
public class ReportsListActivity extends BaseLegacyActivity
        implements AdapterReportsList.OnItemReportClickListener {

    /**
     * Public so other classes can refer to the send-from-app option; its value 6 fills the gap
     * between 5 and 7 in the uploaded-report numbers below.
     */
    public static final int ACTION_SEND_FROM_APP = 6;

    /**
     * Option numbers for the menu of a report that has not been uploaded; the three groups reuse
     * 0, 1 and 2, so a number only has meaning together with the report's state.
     */
    private static final int ACTION_EDIT_NOT_UPLOADED_REPORT = 0;
    private static final int ACTION_DELETE_NOT_UPLOADED_REPORT = 1;
    private static final int ACTION_UPLOAD_NOT_UPLOADED_REPORT = 2;
    private static final int ACTION_CANCEL_FOR_NOT_UPLOADED_REPORT = 3;

    /**
     * Option numbers for the menu of an uploaded report.
     */
    private static final int ACTION_EDIT_UPLOADED_REPORT = 0;
    private static final int ACTION_EDIT_ONLINE_UPLOADED_REPORT = 1;
    private static final int ACTION_VIEW_ONLINE_UPLOADED_REPORT = 2;
    private static final int ACTION_CLONE_UPLOADED_REPORT = 3;
    private static final int ACTION_SIGN_UPLOADED_REPORT = 4;
    private static final int ACTION_SHOW_SIGNED_VERSION_OF_UPLOADED_REPORT = 5;
    private static final int ACTION_CANCEL_FOR_UPLOADED_REPORT = 7;

    /**
     * Option numbers for a report that was uploaded and then changed locally.
     */
    private static final int ACTION_EDIT_UPLOADED_EARLIER_AND_EDITED_REPORT = 0;
    private static final int ACTION_UPLOAD_UPLOADED_EARLIER_AND_EDITED_REPORT = 1;
    private static final int ACTION_CANCEL_FOR_UPLOADED_EARLIER_AND_EDITED_REPORT = 2;

    private FrameLayout emptyReportsView;
    private RecyclerView recyclerView;

    /**
     * Realm instance shared by the site lookup, the list query and deleteReport; restoreAfterSync
     * reopens it on each start so those calls see an open instance.
     */
    Realm globalRealm;

    private AdapterReportsList adapterReportsList;
    /**
     * Site whose reports are listed; the edit intents and the server calls read its uuid and id.
     */
    private Site currentSite;

    @Override
    protected void onDestroy() {
        // Closes only an instance that is still open, since restoreAfterSync may already have
        // swapped it for a new one.
        if (!globalRealm.isClosed())
            globalRealm.close();

        // Clears the adapter's data before super.onDestroy runs, while this activity's Realm has
        // just been closed.
        adapterReportsList.clearData();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reports_list_v2);
        // Opened before the site query below, which needs it; the restoreAfterSync call that
        // follows finds it open and does nothing.
        globalRealm = Realm.getDefaultInstance();
        String siteUuid = getIntent().getStringExtra("site_uuid");
        restoreAfterSync();
        // findFirst returns null when no site has this uuid.
        this.currentSite = globalRealm.where(Site.class).equalTo("uuid", siteUuid).findFirst();
    }

    @Override
    protected void initUi() {
        // Order matters: createUI looks up the views that initRecyclerReport then configures.
        super.initUi();
        createUI();
        initActionToolBar();
        initRecyclerReport();
    }

    private void createUI() {
        emptyReportsView = findViewById(R.id.view_empty_reports_list);
        recyclerView = findViewById(R.id.reports_list_recycler_view);
    }

    private void initActionToolBar() {
        CustomToolbar toolbar =  findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        toolbar.setTitle(R.string.title_acrivity_reports);
        toolbar.hideSyncButton();
        // The toolbar takes Kotlin function types, so each Java lambda returns Unit.INSTANCE.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setToolbarButton(getString(R.string.text_button_new_report),() -> {
            // Opens the shared new-report dialog for the current site.
            SharedFunctions.initDialogNewReport(this, currentSite);
            return Unit.INSTANCE;
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reopens the Realm if it was closed, then requeries, so reports added or changed on the
        // edit screen appear when the user returns.
        restoreAfterSync();
        updateReportsList();
    }

    private void restoreAfterSync() {
        // A null or closed instance is replaced by a fresh default instance; an open one is kept,
        // so repeated calls are harmless.
        if(globalRealm == null || globalRealm.isClosed())
            globalRealm = Realm.getDefaultInstance();
    }

    private void updateReportsList(){
        // A descending sort on date puts the newest report at position 0; the results go to the
        // adapter as they are.
        RealmResults<Visit> result = currentSite.getReportsOnly().sort("date", Sort.DESCENDING);
        // Shows either the empty placeholder or the list; INVISIBLE keeps each view's layout
        // space.
        if(CommonExtensionsKt.isNullOrEmpty(result)){
            emptyReportsView.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        else{
            emptyReportsView.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }

        // The list is set even when it is empty, so rows from an earlier query are replaced.
        adapterReportsList.setList(result);
    }

    // --- init main RecyclerView
    private void initRecyclerReport() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        adapterReportsList = new AdapterReportsList(this);
        recyclerView.setAdapter(adapterReportsList);

        // A tap on a row opens the actions menu; position indexes the adapter's own list, so it
        // must match what setList last gave it.
        RvItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView1, position, v) -> onItemActionsClick(adapterReportsList.getVisitsList().get(position))
        );
    }

    @Override
    public void onBodyClick(Visit visit) {
        // A null visit gets a generic error dialog instead of an action.
        if (visit == null) {
            showDialogTitle(R.string.oops_something_went_wrong);

        } else {
            // Uploaded reports go through openReportAction's server-or-local choice; all others
            // open straight in the local editor.
            if (visit.isUploaded()) {
                openReportAction(visit);

            } else {
                editReport(visit);
            }
        }
    }

    // --- ICON menu item
    @Override
    public void onItemEditClick(Visit visit) {
        // The icon handlers below map one-to-one onto the private actions.
        editReport(visit);
    }

    @Override
    public void onItemDeleteClick(Visit visit) {
        showDeleteReportDialog(visit);
    }

    @Override
    public void onItemEditOnlineClick(Visit visit) {
        editOnline(visit);
    }

    @Override
    public void onItemViewOnlineClick(Visit visit) {
        viewOnline(visit);
    }

    @Override
    public void onItemOpenClick(Visit visit) {
        // Same split as onBodyClick, except the local branch goes through editReportAction, which
        // also ends in editReport for a report that is not uploaded.
        if (visit.isUploaded()) {
            openReportAction(visit);

        } else {
            editReportAction(visit);
        }
    }

    // --- ACTIONS menu item
    @Override
    public void onItemActionsClick(Visit visit) {
        // Checks run in order, so a visit flagged both uploaded and edited-after-upload gets the
        // uploaded menu.
        if (visit == null) {
            showDialogTitle(R.string.oops_something_went_wrong);

        } else if (visit.isUploaded()) {
            showDialogForUploadedReport(visit);

        } else if(visit.isUploadedEarlierAndEdited()){
            showDialogForUploadedEarlierAndEditedReport(visit);

        } else {
            showDialogForNotUploadedReport(visit);
        }
    }

    /**
     * Menu for an uploaded report; its edit-online entry calls editReportAction, which opens the
     * web editor for an uploaded visit.
     */
    private void showDialogForUploadedReport(Visit visit) {
        DialogReport dialog = new DialogReport();
        dialog.title(getString(R.string.what_would_you_like_to_do))
                .openReportCallback(() -> {
                    openReportAction(visit);
                    return Unit.INSTANCE;
                })
                .editOnlineReportCallback(() -> {
                    editReportAction(visit);
                    return Unit.INSTANCE;
                })
                .viewOnlineReportCallback(() -> {
                    viewOnline(visit);
                    return Unit.INSTANCE;
                })
                .cloneCallback(() -> {
                    cloneUploadedVisit(visit);
                    return Unit.INSTANCE;
                })
                .signReportCallback(() -> {
                    signReport(visit);
                    return Unit.INSTANCE;
                })
                .showSignedReportCallback(() -> {
                    showSignedReports(visit);
                    return Unit.INSTANCE;
                })
                .sendFromAppReportCallback(() -> {
                    sendReportFromApp(visit);
                    return Unit.INSTANCE;
                })
                .isCancelable(true)
                .build(this)
                .show();
    }

    /**
     * Menu for a local-only report: open in the local editor, delete, or upload.
     */
    private void showDialogForNotUploadedReport(Visit visit){
        DialogReport dialog = new DialogReport();

        dialog.title(getString(R.string.what_would_you_like_to_do))
                .openReportCallback(() -> {
                    editReportAction(visit);
                    return Unit.INSTANCE;
                })
                .deleteReportCallback(() -> {
                    showDeleteReportDialog(visit);
                    return Unit.INSTANCE;
                })
                .uploadReportCallback(() -> {
                    startUploadVisitProcess(visit);
                    return Unit.INSTANCE;
                })
                .isCancelable(true)
                .build(this)
                .show();
    }

    /**
     * Menu for a report changed after upload: open it locally or upload it again, with no delete
     * entry.
     */
    private void showDialogForUploadedEarlierAndEditedReport(Visit visit){
        DialogReport dialog = new DialogReport();

        dialog.title(getString(R.string.what_would_you_like_to_do))
                .openReportCallback(() -> {
                    editReportAction(visit);
                    return Unit.INSTANCE;
                })
                .uploadReportCallback(() -> {
                    startUploadVisitProcess(visit);
                    return Unit.INSTANCE;
                })
                .isCancelable(true)
                .build(this)
                .show();
    }

    /**
     * Local reports open in the editor; uploaded ones are checked for locally parsed content
     * first.
     */
    private void openReportAction(Visit visit) {
        if (!visit.isUploaded()) {
            editReport(visit);
        } else {
            // Parsing runs before the three JSON getters are read.
            visit.parseIfNeeded();
            // If all three JSON fields are null, the report is fetched from the server before
            // editing; if any one holds data, openUploadedVisit chooses by connectivity.
            if (visit.getVisitPicturesJson() == null && visit.getCheckListItemsJson() == null && visit.getVisitContactDetailsJson() == null) {
                editUploadedVisit(visit);
            } else {
                openUploadedVisit(visit);
            }
        }
    }

    private void editReportAction(Visit visit) {
        if (visit.isUploaded()) {
            editOnline(visit);
        } else {
            editReport(visit);
        }
    }

    private void sendReportFromApp(Visit visit) {
        // Offline, an error dialog is shown and nothing is opened.
        if(!AndroidExtensionsKt.isNetworkAvailable(this)){
            showErrorCantSendVisit();
        }else {
            // The URL is built from the server-side visit id and opened by whichever app handles
            // ACTION_VIEW.
            String urlForSendReportFromApp = AppConstants.getUrlForSendReportFromApp(visit.getVisitId());

            Intent openLink = new Intent(Intent.ACTION_VIEW);
            openLink.setData(Uri.parse(urlForSendReportFromApp));
            startActivity(openLink);
        }
    }

    private void openUploadedVisit(Visit visit){
        // Online, the local copy is refreshed from the server before editing; offline, the local
        // copy opens directly.
        if (AndroidExtensionsKt.isNetworkAvailable(this)) {
            editUploadedVisit(visit);
        }else {
            Intent intent = new Intent(ReportsListActivity.this, ReportEditActivity.class);
            intent.putExtra("site_uuid", currentSite.getUuid());
            intent.putExtra("visit_uuid", visit.getUuid());
            // Request code 245 is the one onActivityResult reacts to.
            startActivityForResult(intent, 245);
        }
    }

    private void editUploadedVisit(Visit visit){
        if(!AndroidExtensionsKt.isNetworkAvailable(this)){
            showErrorCantEditVisitWithoutInternetDialog();
        } else {
            // The editor opens only after the server load succeeds, so it reads the refreshed
            // record; on failure an error dialog is shown.
            ApiHelperImpl.loadSingleVisit(currentSite.getId(), visit.getUuid(),
                    new ApiHelperImpl.ResponseInteraction<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            Intent intent = new Intent(ReportsListActivity.this, ReportEditActivity.class);
                            intent.putExtra("site_uuid", currentSite.getUuid());
                            intent.putExtra("visit_uuid", visit.getUuid());
                            startActivityForResult(intent, 245);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            showErrorCantDownloadVisit();
                        }
                    }, true);
        }
    }


    private void cloneUploadedVisit(Visit visit) {

        // Passes the source report's uuid under clone_report_by_id instead of visit_uuid.
        Intent intent = new Intent(ReportsListActivity.this, ReportEditActivity.class);
        intent.putExtra("site_uuid", currentSite.getUuid());
        intent.putExtra("clone_report_by_id", visit.getUuid());

        // Example: online, with visit id 57 and uploaded, the report is refreshed from the server
        // first; with any condition false, only the site's last visit can be cloned.
        boolean canUsePreviousDate = AndroidExtensionsKt.isNetworkAvailable(this) &&
                visit.getVisitId() > 0 &&
                visit.isUploaded();

        if(canUsePreviousDate){
            // Success and failure both continue to checkImageAndStart, so a failed refresh still
            // clones from the local data.
            ApiHelperImpl.loadSingleVisit(currentSite.getId(), visit.getUuid(),
                    new ApiHelperImpl.ResponseInteraction<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            checkImageAndStart(intent, visit);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            checkImageAndStart(intent, visit);
                        }
                    }, false);
        } else if(visit.getUuid().equals(currentSite.lastVisit().getUuid())) {
            checkImageAndStart(intent, visit);
        } else {
            showErrorCantCloneVisitDialog();
        }
    }

    private void checkImageAndStart(Intent intent, Visit visit) {
        // Two chained steps: the first gathers the picture updates and signals done through the
        // callback, and the second starts the editor.
        new AsyncTaskChain()
                .doNext((done) -> {
                    ArrayList<ChecklistPicture> existingClonedPhotos = new ArrayList<>();
                    // This step gets its own default Realm instance rather than using globalRealm.
                    Realm currentRealm = Realm.getDefaultInstance();

                    // Online, the visit's checklist images are passed on; offline, an empty list
                    // is passed, so none of the visit's photos are handed over.
                    if (AndroidExtensionsKt.isNetworkAvailable(this)) {
                        existingClonedPhotos.addAll(visit.getCheckListImage());

                        ChecklistPicture.getPictureUpdates(existingClonedPhotos, currentRealm, done);

                    } else {
                        ChecklistPicture.getPictureUpdates(existingClonedPhotos, currentRealm, done);
                    }

                })
                .doNext((done) -> {
                    // Starts the editor with request code 245 once the picture step has finished.
                    startActivityForResult(intent, 245);
                })
                .start();
    }

    private void showErrorCantCloneVisitDialog(){
        // Skips the dialog when the activity is already finishing, for example when a server
        // callback arrives after the user has left.
        if (isFinishing()) return;

        showDialog(R.string.error, R.string.you_can_clone_only_last_report_without_internet);
    }

    private void showErrorCantEditVisitWithoutInternetDialog(){
        if (isFinishing()) return;

        showDialog(R.string.error, R.string.cant_edit_report_without_internet);
    }

    private void showErrorCantDownloadVisit(){
        if (isFinishing()) return;

        showDialog(R.string.error, R.string.cant_download_report);
    }

    private void showErrorCantSendVisit(){
        if (isFinishing()) return;

        showDialog(R.string.error, R.string.cant_send_report);
    }

    /**
     * Resolves both string ids, then builds the one-button dialog below.
     */
    private void showDialog(int titleId, int bodyId){
        showDialog(getString(titleId), getString(bodyId));
    }

    /**
     * A cancelable dialog whose single OK button closes it.
     */
    private void showDialog(String title, String body){
        new DialogCustom()
                .title(title)
                .body(body)
                .firstButtonText(getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(this)
                .show();
    }

    @Deprecated
    private void startActivityReportEditActivityWithCloneImages(Visit visit, Intent intent) {
        // Downloads all checklist images for the visit under a progress dialog, then starts the
        // editor whether the download succeeds or fails; it uses startActivity, so
        // onActivityResult gets no result from this path.
        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.show();
        dialog.setContentView(R.layout.dialog_progress_sync);
        dialog.setTextView(getString(R.string.downloading_images_for_report));

        ApiHelperImpl.downloadAllImageCheckListPictureForVisit(visit,
                new ApiHelperImpl.ResponseInteraction<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        dialog.dismiss();
                        startActivity(intent);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dialog.dismiss();
                        startActivity(intent);
                    }
                });
    }

    private void startUploadVisitProcess(Visit visit) {
        // A null visit is ignored without any message.
        if (visit != null) {
            TransparentProgressDialog dialog = new TransparentProgressDialog(this);
            dialog.show();
            dialog.setContentView(R.layout.dialog_progress_sync);
            dialog.setTextView(getString(R.string.sync_in_progress), getString(R.string.single_project_uploading));

            // If some checklist photos are not yet stored locally, they are downloaded before the
            // upload; both paths share one dialog, which is closed by whichever callback ends the
            // process.
            if (visit.hasNotDownloadedChecklistitemPhotos()) {
                downloadPicturesAndUploadVisit(visit.getUuid(), dialog);
            } else {
                uploadVisit(visit.getUuid(), dialog);
            }
        }
    }

    private void downloadPicturesAndUploadVisit(String uuid, ProgressDialog syncDialog) {
        // A failed download closes the dialog, shows a toast and skips the upload.
        ApiHelperImpl.downloadNotSavedClonedChecklistPicturesForVisit(uuid,
                new ApiHelperImpl.ResponseInteraction<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        uploadVisit(uuid, syncDialog);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        syncDialog.dismiss();
                        Toast.makeText(ReportsListActivity.this, R.string.upload_failed, Toast.LENGTH_SHORT).show();
                    }
                });
    }

    private void uploadVisit(String uuid, ProgressDialog syncDialog) {
        // On success the list is requeried so the report's new upload state appears; on failure an
        // error dialog is shown.
        ApiHelperImpl.uploadSingleVisit(uuid,
                new ApiHelperImpl.ResponseInteraction<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        syncDialog.dismiss();
                        Toast.makeText(ReportsListActivity.this, R.string.upload_success, Toast.LENGTH_SHORT).show();
                        updateReportsList();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        syncDialog.dismiss();
                        showDialogTitle(R.string.upload_failed);
                    }
                });
    }

    /**
     * Builds a non-cancelable indeterminate progress dialog; a null message falls back to the
     * syncing-all-projects text, and the null number and percent formats hide the progress
     * counters.
     */
    private ProgressDialog getSyncDialog(String message) {
        ProgressDialog syncDialog = new ProgressDialog(this);
        syncDialog.setTitle(getString(R.string.sync_in_progress));
        syncDialog.setMessage(message == null ? getString(R.string.syncing_all_projects) : message);
        syncDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        syncDialog.setIndeterminate(true);
        syncDialog.setProgressNumberFormat(null);
        syncDialog.setProgressPercentFormat(null);
        syncDialog.setCancelable(false);
        return syncDialog;
    }

    private void editReport(Visit visit) {
        // Opens the local editor for an existing report, with request code 245.
        Intent intent = new Intent(this, ReportEditActivity.class);
        intent.putExtra("site_uuid", currentSite.getUuid());
        intent.putExtra("visit_uuid", visit.getUuid());
        startActivityForResult(intent, 245);
    }

    private void editOnline(Visit visit) {
        // Both server ids must be positive to build the web editor address; otherwise an error
        // dialog is shown instead.
        if (visit.getSiteId() <= 0 || visit.getVisitId() <= 0) {
            showDialogTitle(R.string.cant_edit_report_online);

        } else {
            String Url = AppConstants.getWebAppReportEditAddress(visit.getSiteId(), visit.getVisitId());
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(Url));
            startActivity(i);
        }
    }

    private void showDeleteReportDialog(Visit visit) {

        // doNotDismissWhenClick leaves closing to the callbacks: Delete closes the dialog after
        // deleteReport finishes, and Cancel closes it right away.
        DialogCustom dialogCustom = new DialogCustom();

        dialogCustom.title(getString(R.string.this_will_delete_your_report))
                .body(getString(R.string.are_you_sure))
                .firstButtonText(getString(R.string.delete))
                .secondButtonText(getString(R.string.cancel))
                .firstButtonCallback(() -> {
                    deleteReport(visit, dialogCustom);
                    return Unit.INSTANCE;
                })
                .secondButtonCallback(() -> {
                    dialogCustom.dismissCustomDialog();
                    return Unit.INSTANCE;
                })
                .twoButtons()
                .isCancelable(true)
                .doNotDismissWhenClick()
                .build(this)
                .show();
    }

    private void deleteReport(Visit visitToDelete, DialogCustom dialogCustom){
        // Deletes the visit's pictures, each checklist item's pictures, and then the visit itself
        // in one transaction; the pictures are reached through the visit, so they must be deleted
        // before it.
        globalRealm.beginTransaction();

        // Deletion of visit pictures is skipped when the list is null or empty.
        if (!CommonExtensionsKt.isNullOrEmpty(visitToDelete.getVisitPictures())){
            visitToDelete.getVisitPictures().deleteAllFromRealm();
        }

        for(ChecklistItem checklist: visitToDelete.getChecklistItems()){
            // Only a null picture list is skipped here; an empty one is passed to
            // deleteAllFromRealm.
            if (!(checklist.getChecklistPictures() == null)){
                checklist.getChecklistPictures().deleteAllFromRealm();
            }
        }

        RealmObject.deleteFromRealm(visitToDelete);
        globalRealm.commitTransaction();
        // Requeries the list after the commit so the deleted row disappears, then closes the
        // confirmation dialog.
        updateReportsList();
        dialogCustom.dismissCustomDialog();
    }

    private void viewOnline(Visit visit) {
        // The progress dialog is shown before the id check, so the invalid-id branch must dismiss
        // it.
        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.show();
        dialog.setContentView(R.layout.dialog_progress_sync);
        dialog.setTextView(getString(R.string.downloading_a_report));

        if (visit.getSiteId() <= 0 || visit.getVisitId() <= 0) {
            dialog.dismiss();
            showDialogTitle(R.string.cant_open_report_online);

        } else {
            String Url = AppConstants.getWebAppReportPdfAddress(visit.getSiteId(), visit.getVisitId());
            // Downloads the report PDF to a local Uri and hands it to onReportDownloadSuccess.
            ApiHelperImpl.downloadReport(Url, this,
                    new ApiHelperImpl.ResponseInteraction<Uri>() {
                        @Override
                        public void onSuccess(Uri result) {
                            dialog.dismiss();
                            onReportDownloadSuccess(result);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dialog.dismiss();
                            showDialogTitle(R.string.failed_to_download_file);
                        }
                    });
        }
    }

    private void onReportDownloadSuccess(Uri pathUri) {
        Toast.makeText(this, R.string.file_download_complete, Toast.LENGTH_LONG).show();
        // The helper may return no intent, in which case an error dialog is shown instead.
        Intent intent = PsdPdfKitUtils.getViewOnlinePdfFromURIIntent(this, pathUri);

        if (intent != null) {
            startActivity(intent);
        } else {
            showDialogTitle(R.string.cant_open_report_online);
        }
    }

    private void showSignedReports(Visit visit){
        Intent intent = new Intent(this, SignedReportListActivity.class);
        // The visit id is cast to long, so the signed-report list must read this extra as a long.
        intent.putExtra("visit_id", (long) visit.getVisitId());
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the editor returns RESULT_OK, this screen passes RESULT_OK on to its own caller and
        // closes.
        if (requestCode == 245 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            onBackPressed();
        }
    }

    /**
     * Gets a report that was previously uploaded and starts sign activity.
     */
    private void signReport(Visit visit) {
        // Both server ids must be positive to build the PDF address.
        if (visit.getSiteId() <= 0 || visit.getVisitId() <= 0) {
            showDialogTitle(R.string.cant_generate_a_report_for_sign);
            return;
        }

        String pdfAddress = AppConstants.getWebAppReportPdfAddress(visit.getSiteId(), visit.getVisitId());
        Timber.i(pdfAddress);

        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.show();
        dialog.setContentView(R.layout.dialog_progress_sync);
        dialog.setTextView(getString(R.string.downloading_report));
        // The same fixed file name is given to both the download and SignPdfReportActivity, which
        // is how the sign screen locates the file.
        ApiHelperImpl.downloadPdfFile(pdfAddress, "online_temp.pdf", new ApiHelperImpl.ResponseInteraction<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                dialog.dismiss();
                ReportsListActivity.this.startActivity(
                        SignPdfReportActivity.getStartIntent(
                                ReportsListActivity.this,
                                "online_temp.pdf",
                                visit.getVisitId())
                );
            }

            @Override
            public void onFailure(Throwable throwable) {
                dialog.dismiss();
                // Failures are logged with Timber before the error dialog is shown.
                Timber.e(throwable);
                ReportsListActivity.this.showDialogTitle(R.string.cant_generate_a_report_for_sign);
            }
        });
    }
}
