/*
 * Shows the photos attached to either a site or a checklist item, choosing the mode from which
 * uuid extras the launching intent carries, and lets the user add, sketch, delete, view and
 * download them. Pictures are read from the Realm instance opened in onCreate and refreshed in
 * onStart, and again whenever PicturesManager invokes its onListUpdate callback. PicturesManager
 * also owns photo capture, state saving, activity results and deletion, so the lifecycle and
 * result callbacks are forwarded to it. Site mode adds a download-all action that runs on an io
 * thread and reports progress through updateCount.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.models.BasePictureInterface;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.helpers.InternalHelper;
import com.ralmetor.archisnapper5.helpers.PicturesManager;
import com.ralmetor.archisnapper5.utils.DownloadImageUtilKt;
import com.ralmetor.archisnapper5.utils.PictureType;
import com.ralmetor.archisnapper5.utils.RvItemClickSupport;
import com.ralmetor.archisnapper5.utils.SiteCountListener;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.PictureViewerActivity.PictureViewerActivity;
import com.ralmetor.archisnapper5.views.adapters.AdapterInternalPicturesList;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;
import com.ralmetor.archisnapper5.views.fragment.PhotoCommentDialogFragmentV2;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.Sort;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import kotlin.Pair;
import kotlin.Unit;

import timber.log.Timber;

public class InternalPicturesListActivity extends BaseLegacyActivity
        implements AdapterInternalPicturesList.OnInternalPictureClickListener, SiteCountListener {

    /**
     * Opened in onCreate and closed in onDestroy; every list query reads through it, so it must
     * stay open while the screen exists.
     */
    Realm globalRealm;
    /**
     * Rebuilt by updateInternalPicturesList and handed to the adapter; it is cleared and refilled
     * in place rather than replaced.
     */
    private List<BasePictureInterface> internalPicturesList;

    private boolean isChecklistItem;
    /**
     * Only the download-all progress dialog is stored here, so updateCount changes only that
     * dialog; single-picture downloads use a local dialog.
     */
    private TransparentProgressDialog dialog;
    private AdapterInternalPicturesList adapterInternalPicturesList;
    private RecyclerView recyclerView;
    private CardView emptyCard;

    /**
     * Shared state with this screen: updateInternalPicturesList sets its site or checklist item,
     * and onSketchClick sets its currentPicture before sketching.
     */
    private final PicturesManager managerPictures = new PicturesManager();

    /**
     * Holds the download-all subscription so that onDestroy can cancel it before its callbacks
     * touch views.
     */
    private CompositeDisposable disposable = new CompositeDisposable();

    public InternalPicturesListActivity() {
        internalPicturesList = new ArrayList<>();
    }

    @Override
    protected void onDestroy() {
        // Closing an already closed Realm is skipped by this check.
        if (!globalRealm.isClosed()) {
            globalRealm.close();
        }
        // Clearing disposes pending download-all work, so its success or error callback never runs
        // against the destroyed activity.
        disposable.clear();
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Timber.i("--- InternalPicturesListActivity onCreate");
        setContentView(R.layout.activity_internal_pictures);
        App.buildActivityComponent().inject(this);
        globalRealm = Realm.getDefaultInstance();
        // Runs after the Realm is opened, so the manager is set up before onStart first loads the
        // list.
        initManagerPictures(savedInstanceState);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Reloads on every start, so changes made in the sketch, viewer or comment screens appear
        // when the user returns.
        updateInternalPicturesList();
    }

    /**
     * With an intent that fits neither mode, isChecklistItem keeps its default of false.
     */
    private void initIsCheckListItem() {
        if (isSitePicture()) {
            isChecklistItem = false;
        } else if (isChecklistPicture()) {
            isChecklistItem = true;
        }
    }

    /**
     * Flags the manager with the current mode, restores a pending photo path after recreation and
     * registers the list refresh as its update callback.
     */
    private void initManagerPictures(Bundle savedInstanceState) {
        if (isSitePicture()) {
            managerPictures.isSitePicture = true;
            Timber.e("--- InternalPicturesListActivity isSitePicture");
        } else if (isChecklistPicture()) {
            managerPictures.isChecklistPicture = true;
            Timber.e("--- InternalPicturesListActivity isChecklistPicture");
        }
        managerPictures.setContext(this);
        // A photo path saved before recreation is restored so a capture in progress can still be
        // completed.
        if (savedInstanceState != null && savedInstanceState.containsKey("photopath")) {
            managerPictures.restoreOriginalPhotoFile(savedInstanceState.getString("photopath"));
        }
        managerPictures.onListUpdate = this::updateInternalPicturesList;
        if (getIntent().getBooleanExtra("should_open_add_dialog", false)) {
            // Opening with should_open_add_dialog starts the add-photo flow at once; the
            // PERMISSION_REQUEST_DIALOG case in onRequestPermissionsResult opens the dialog once
            // permission is granted.
            managerPictures.checkPermission();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        managerPictures.onSaveActivityState(outState);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        managerPictures.onRestoreActivityState(savedInstanceState);
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        managerPictures.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Site mode requires site_uuid and neither visit_uuid nor checklist_item_uuid; for example, an
     * intent with site and visit uuids matches neither mode.
     */
    private boolean isSitePicture() {
        String siteUuid = getIntent().getStringExtra("site_uuid");
        String visitUuid = getIntent().getStringExtra("visit_uuid");
        String checklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");
        return siteUuid != null && visitUuid == null && checklistItemUuid == null;
    }

    /**
     * Checklist mode requires both site_uuid and checklist_item_uuid with no visit_uuid.
     */
    private boolean isChecklistPicture() {
        String siteUuid = getIntent().getStringExtra("site_uuid");
        String visitUuid = getIntent().getStringExtra("visit_uuid");
        String checklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");
        return siteUuid != null && visitUuid == null && checklistItemUuid != null;
    }

    @Override
    protected void initUi() {
        super.initUi();
        createUI();
    }

    /**
     * Views and the adapter must exist before updateInternalPicturesList runs, since it writes to
     * emptyCard, recyclerView and the adapter.
     */
    private void createUI() {
        recyclerView = findViewById(R.id.recycler_internal_pictures);
        emptyCard = findViewById(R.id.empty_internal_pictures_card_view);
        initActionToolBar();
        initRecyclerInternalPictures();
    }

    private void initActionToolBar() {
        CustomToolbar toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        toolbar.setTitle(R.string.text_title_internal_pictures);
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
        toolbar.setToolbarButton(getString(R.string.text_toolbarbutton_new_photo), () -> {
            managerPictures.checkPermission();
            return Unit.INSTANCE;
        });
        toolbar.getToolbarButton().setTextEnabled(false);
        toolbar.getToolbarButton().setImage(R.drawable.ic_plus);

        // Download-all is offered only in site mode.
        if (isSitePicture()) {
            toolbar.setToolbarSecondButton(getString(R.string.download_all), () -> {
                // The confirmation dialog appears only when this returns true. The
                // PERMISSION_REQUEST_DIALOG_DOWNLOAD_ALL case in onRequestPermissionsResult calls
                // downloadAll without it.
                if (managerPictures.checkPermissionDownloadAll()) {
                    new DialogCustom()
                            .title(getString(R.string.are_you_sure))
                            .body(getString(R.string.download_photos_warning))
                            .firstButtonText(getString(R.string.ok))
                            .secondButtonText(getString(R.string.cancel))
                            .firstButtonCallback(() -> {
                                downloadAll();
                                return Unit.INSTANCE;
                            })
                            .twoButtons()
                            .build(this)
                            .show();
                }
                return Unit.INSTANCE;
            });
        }
        Timber.e("--- InternalPicturesListActivity initActionToolBar isSitePicture: " + isSitePicture());
    }

    /**
     * The adapter is built with the mode flag, so initIsCheckListItem must run before it.
     */
    private void initRecyclerInternalPictures() {
        initIsCheckListItem();
        LinearLayoutManager recyclerViewLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(recyclerViewLayoutManager);
        internalPicturesList = new ArrayList<>();
        adapterInternalPicturesList = new AdapterInternalPicturesList(isChecklistItem, this);
        recyclerView.setAdapter(adapterInternalPicturesList);

        // Row taps go through the same path as a finished download: site photos open the viewer,
        // checklist photos open the comment dialog.
        RvItemClickSupport.addTo(recyclerView).setOnItemClickListener(
                (recyclerView, position, v) -> adapterOnItemClick(adapterInternalPicturesList.getInternalPicturesList().get(position)));
    }

    @Override
    public void onSketchClick(BasePictureInterface internalPicture) {
        // Sketching needs the local file; a picture that was never downloaded has no file and gets
        // an error dialog instead.
        if (internalPicture.getFile() == null || !internalPicture.getFile().exists()) {
            InternalHelper.showErrorDialog(getString(R.string.error),
                    getString(R.string.could_not_find_file_for_sketching_please_try_again), this);
        } else {
            managerPictures.currentPicture = internalPicture;
            managerPictures.startSketchActivity(internalPicture.getFile().toString(),
                    internalPicture.getThumbnailFile().toString());
        }
    }

    @Override
    public void onDeleteClick(BasePictureInterface internalPicture) {
        // delete photo after confirmation dialog
        new DialogCustom()
                .title(getString(R.string.this_will_delete_your_picture_are_you_sure))
                .firstButtonText(getString(R.string.delete))
                .firstButtonCallback(() -> {
                    // Deletion runs only from the dialog's first button; cancelling leaves the
                    // picture untouched.
                    managerPictures.deletePhotoInDB(internalPicture);
                    return Unit.INSTANCE;
                })
                .secondButtonText(getString(R.string.cancel))
                .twoButtons()
                .isCancelable(true)
                .build(this)
                .show();
    }

    @Override
    public void onImageClick(BasePictureInterface internalPicture) {
        Intent intent = new Intent(this, ShowBigPictureKActivity.class);

        // Site pictures open the swipeable viewer; checklist pictures open the single-picture
        // screen keyed by checklist_picture_uuid.
        if (isSitePicture()) {
            openImageViewerActivity(internalPicture);
            return;
        } else if (isChecklistPicture()){
            intent.putExtra("checklist_picture_uuid", internalPicture.getUuid());
        }
        startActivity(intent);
    }

    @Override
    public void onDownloadIconClick(BasePictureInterface internalPicture) {
        // Checked up front, so no dialog or request is started while offline.
        if (!InternalHelper.isNetworkAvailable(this)) {
            InternalHelper.showErrorDialog(getString(R.string.title_internet_connection_false),
                    getString(R.string.internet_connection_false), this);
            return;
        }

        // A null file means the image is not stored locally yet; otherwise it opens straight away.
        if (internalPicture.getFile() == null) {
            TransparentProgressDialog dialog =
                    getDownloadDialog(getString(R.string.downloading_images_for_report));
            dialog.show();
            dialog.setContentView(R.layout.dialog_progress_sync);
            dialog.setTextView(getString(R.string.downloading));

            if (isSitePicture()) {
                ApiHelperImpl.downloadImagePictureNew(internalPicture, new ApiHelperImpl.ResponseInteraction<Boolean>() {
                    @Override
                    public void onSuccess(Boolean response) {
                        // The list is refreshed before the viewer opens, so getUrls builds its
                        // paths from the newly stored image path.
                        updateInternalPicturesList();
                        adapterOnItemClick(internalPicture);
                        dialog.dismiss();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        dialog.dismiss();
                        updateInternalPicturesList();
                        InternalHelper.showErrorDialog("Error download", throwable.getMessage(),
                                InternalPicturesListActivity.this);
                    }
                });
            } else {
                // Any picture outside site mode is treated as a ChecklistPicture here.
                ApiHelperImpl.downloadImageCheckListPictureNew((ChecklistPicture) internalPicture,
                        new ApiHelperImpl.ResponseInteraction<Boolean>() {
                            @Override
                            public void onSuccess(Boolean response) {
                                dialog.dismiss();
                                updateInternalPicturesList();
                                adapterOnItemClick(internalPicture);
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                dialog.dismiss();
                                updateInternalPicturesList();
                                InternalHelper.showErrorDialog("Error download",
                                        throwable.getMessage(), InternalPicturesListActivity.this);
                            }
                        });
            }
        } else {
            adapterOnItemClick(internalPicture);
        }
    }


    /**
     * Works out the picture type and owner uuid from the intent, then loads all pictures on an io
     * thread with a non-cancelable progress dialog whose text updateCount keeps current.
     */
    private void downloadAll() {
        if (!InternalHelper.isNetworkAvailable(this)) {
            InternalHelper.showErrorDialog(getString(R.string.title_internet_connection_false),
                    getString(R.string.internet_connection_false), this);
            return;
        }
        Timber.e("--- InternalPicturesListActivity downloadAll: " + isSitePicture());
        PictureType type = PictureType.SITE_PIC;
        String uuid = null;
        String siteUuid = getIntent().getStringExtra("site_uuid");
        String visitUuid = getIntent().getStringExtra("visit_uuid");
        String checklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");

        // Checklist mode uses checklist_item_uuid with CHECKLIST_PIC, site mode uses site_uuid
        // with SITE_PIC, and any other intent falls back to visit_uuid with SITE_PIC.
        if (isChecklistPicture()) {
            type = PictureType.CHECKLIST_PIC;
            uuid = checklistItemUuid;
        } else if (!isSitePicture()) {
            uuid = visitUuid;
        } else {
            uuid = siteUuid;
        }

        dialog = getDownloadDialog(getString(R.string.downloading_images_for_report));
        dialog.show();
        dialog.setContentView(R.layout.dialog_progress_sync);
        dialog.setTextView(getString(R.string.downloading));
        PictureType finalType = type;
        String finalUuid = uuid;
        // This activity is passed both as the context and as the SiteCountListener that receives
        // remaining counts.
        disposable.add(Completable.fromAction(() ->
                DownloadImageUtilKt.loadPicturesSites(finalUuid, this, new AtomicBoolean(), this, finalType))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    dialog.dismiss();
                    // Only the adapter is notified; the list itself is reloaded on the next
                    // onStart or refresh.
                    adapterInternalPicturesList.notifyDataSetChanged();
                }, e -> {
                    dialog.dismiss();
                    InternalHelper.showErrorDialog("Download Error", e.getMessage(), this);
                }));
    }

    /**
     * Returns the full local paths of the adapter's pictures that have an image path, plus the
     * index of curPicture among them. For example, with A (path), B (no path) and C (path),
     * clicking C gives two paths and index 1, because B is skipped and not counted. If curPicture
     * has no path, the index stays 0.
     */
    private Pair<ArrayList<String>, Integer> getUrls(BasePictureInterface curPicture) {
        int num = 0;
        int total = 0;
        ArrayList<String> result = new ArrayList<>();

        File directory = getDir("pictures", MODE_PRIVATE);
        for (BasePictureInterface picture : adapterInternalPicturesList.getInternalPicturesList()) {
            if (picture.getImagePath() != null) {
                result.add(directory.getAbsolutePath() + '/' + picture.getImagePath());
                if (curPicture.getUuid().equals(picture.getUuid())) {
                    num = total;
                }
                total++;
            }
        }
        return new Pair<>(result, num);
    }

    private TransparentProgressDialog getDownloadDialog(String message) {
        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.setTitle(getString(R.string.downloading));
        // A null message falls back to the sync-all text.
        dialog.setMessage(message == null ? getString(R.string.syncing_all_projects) : message);
        // Not cancelable, so the user cannot dismiss it while a download is still running.
        dialog.setCancelable(false);
        return dialog;
    }

    private void adapterOnItemClick(BasePictureInterface internalPicture) {
        if (isSitePicture()) {
            openImageViewerActivity(internalPicture);
        } else if (isChecklistPicture()) {
            showPhotoCommentDialog(internalPicture.getUuid());
        }
    }

    private void openImageViewerActivity(BasePictureInterface internalPicture) {
        Pair<ArrayList<String>, Integer> urls = getUrls(internalPicture);
        startActivity(PictureViewerActivity.getStartIntent(this, urls.getFirst(), urls.getSecond()));
    }

    private void showPhotoCommentDialog(String uuid) {
        PhotoCommentDialogFragmentV2 photoCommentDialogFragment = PhotoCommentDialogFragmentV2.newInstance(uuid);
        photoCommentDialogFragment.show(getSupportFragmentManager(), "PhotoCommentDialogFragment");
    }

    /**
     * Needs createUI to have run first; it also gives PicturesManager the current site or
     * checklist item, which it uses when it adds photos.
     */
    public void updateInternalPicturesList() {
        internalPicturesList.clear();
        if (isSitePicture()) {
            String siteUuid = getIntent().getStringExtra("site_uuid");
            // Site pictures are queried by their site's uuid, newest createdAt first.
            Site site = globalRealm.where(Site.class).equalTo("uuid", siteUuid).findFirst();
            managerPictures.site = site;
            managerPictures.siteUuid = site.getUuid();
            RealmList<SitePicture> sitePictureList = new RealmList<>();
            sitePictureList.addAll(
                    globalRealm.where(SitePicture.class)
                            .equalTo("site.uuid", siteUuid)
                            .findAllSorted("createdAt", Sort.DESCENDING));
            internalPicturesList.addAll(sitePictureList);
        } else {
            String checklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");
            ChecklistItem checklistItem = globalRealm.where(ChecklistItem.class)
                    .equalTo("uuid", checklistItemUuid).findFirst();
            managerPictures.checklistItem = checklistItem;
            managerPictures.checklistItemUuid = checklistItem.getUuid();
            RealmList<ChecklistPicture> checklistPicturesForChecklistItem =
                    checklistItem.getChecklistPictures();
            internalPicturesList.addAll(checklistPicturesForChecklistItem);
        }
        updateUiVisible();
        adapterInternalPicturesList.setList(internalPicturesList);
    }

    private void updateUiVisible() {
        if (CommonExtensionsKt.isNullOrEmpty(internalPicturesList)) {
            emptyCard.setVisibility(View.VISIBLE);
            // INVISIBLE rather than GONE keeps the list's layout space while the empty card is
            // shown.
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapterInternalPicturesList.setList(internalPicturesList);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            // The new-photo dialog opens if at least two results came back and either of the first
            // two was granted.
            case PicturesManager.PERMISSION_REQUEST_DIALOG:
                if (grantResults.length >= 2
                        && (grantResults[0] == PackageManager.PERMISSION_GRANTED
                        || grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    managerPictures.initDialogNewPhoto();
                }
                break;
            case PicturesManager.PERMISSION_REQUEST_DIALOG_DOWNLOAD_ALL:
                // Download-all starts here without the confirmation dialog and without looking at
                // grantResults.
                downloadAll();
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Called by the download-all loader, possibly off the main thread, so the text update is
     * posted to the UI thread; the remaining count fills the format string's placeholder.
     */
    @Override
    public void updateCount(int count) {
        runOnUiThread(() -> {
            if (dialog != null) {
                String message = getString(R.string.photos_download_remaining);
                dialog.setMessage(String.format(message, count));
            }
        });
    }
}
