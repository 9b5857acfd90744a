/*
 * Shows the sites stored in the local Realm database as a searchable list and drives upload
 * synchronisation from a toolbar sync button and a side drawer. onStart reopens the shared Realm
 * and either rebuilds the full list or replays the saved search query. It then starts a background
 * scan that counts records not yet uploaded and sets needSync and syncMessage. The scan also
 * streams a sync state for each site back to the main thread, where the matching adapter rows are
 * patched. The shared Realm is closed in onStop and before a sync, and restoreAfterSync reopens
 * it, so code that queries it after those points calls that method first. The sync button, logout
 * and the upload confirmation all act on the needSync flag and syncMessage left by the latest
 * scan.
 */
package com.ralmetor.archisnapper5.views.activities.project_list;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.core.app.ActivityCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete;
import com.ralmetor.archisnapper5.data.db.models.SiteSimpleModel;
import com.ralmetor.archisnapper5.data.models.Backup;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SiteNote;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.archisnapper5.helpers.SharedFunctions;
import com.ralmetor.archisnapper5.utils.RvItemClickSupport;
import com.ralmetor.archisnapper5.utils.SearchRadioButtonUtilKt;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.activities.LoginKActivity;
import com.ralmetor.archisnapper5.views.activities.ProjectInfoKActivity;
import com.ralmetor.archisnapper5.views.activities.SettingsActivity;
import com.ralmetor.archisnapper5.views.activities.subcontractorProjectList.SubcontractorProjectListActivity;
import com.ralmetor.archisnapper5.views.adapters.AdapterProjectList;
import com.ralmetor.archisnapper5.views.custom.ButtonSync;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;

import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;

import timber.log.Timber;

/**
 * Screen that hosts the project list and also receives the adapter's new-report clicks through
 * OnNewReportClickListener.
 */
public class ProjectListActivity extends BaseLegacyActivity implements AdapterProjectList.OnNewReportClickListener {

    /**
     * Request code for the storage permission asked when creating a report;
     * onRequestPermissionsResult matches it to reopen the new-report dialog.
     */
    public static final int CREATE_REPORT = 1;
    /**
     * Request code passed to startActivityForResult when a site row is opened.
     */
    public static final int OPEN_PROJECT_LIST = 245;
    /**
     * Boolean intent extra; when it is true, onCreate plays the slide-in transition.
     */
    public static final String SHOW_ANIM_EXTRA = "show_anim";
    /**
     * Request code for the storage permission asked before exporting the Realm file by email.
     */
    public static final int EXPORT_CODE = 2;
    /**
     * Number of taps on the need-help section that opens the backup dialog; the counter resets to
     * zero on reaching it, so every fifth tap opens the dialog.
     */
    public static final int SHOW_BACKUP_DIALOG_COUNTER = 5;
    /**
     * Main-thread Realm used by the list, the search queries and row clicks; closeBeforeSync sets
     * it to null and restoreAfterSync reopens it.
     */
    Realm globalRealm;
    /**
     * Taps counted toward SHOW_BACKUP_DIALOG_COUNTER.
     */
    private int backupTapsCounter;
    private DrawerLayout drawerLayout;
    private TextView mTextViewName;
    /**
     * Written by the background scan and read on the main thread by updateSyncButton,
     * onLogOutClick and onSyncButtonClicked; it is false until a scan has run.
     */
    private boolean needSync;
    private CustomToolbar toolbar;
    private RecyclerView recyclerView;
    private AdapterProjectList adapterProjectList;
    /**
     * Site from the last new-report click, kept so the permission callback, which receives no
     * site, can open the dialog for it.
     */
    private Site selectedSiteFromAdapter;
    private ProgressDialog syncDialog;
    private FrameLayout containerCardEmptyProject;
    private FrameLayout containerItemNoResult;
    private FrameLayout containerFooterList;
    private FrameLayout containerRecycler;
    private SearchView searchView;
    /**
     * Last search text, never null; onStart replays it when it is non-empty.
     */
    private String query = "";
    /**
     * Null means no search is active, so updateProjectList shows every site; otherwise it holds
     * the Realm result of the current search, which may be empty.
     */
    private RealmResults<Site> filteredSiteList;
    private RadioGroup radioGroupSearch;
    private TextView closeSearchButton;
    private ButtonSync syncButton;
    /**
     * Holds the scan subscription; onDestroy clears it.
     */
    private CompositeDisposable disposable;
    /**
     * Summary of pending uploads built by the scan when it finds changes, and shown as the body of
     * the upload confirmation dialog.
     */
    private String syncMessage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opened on the main thread; onStart's restoreAfterSync keeps this instance unless onStop
        // has closed it.
        globalRealm = Realm.getDefaultInstance();
        Timber.d("Create projects Activity");
        setContentView(R.layout.activity_project_list_v2);
        // Keeps the screen on while this window is shown, for example during a long sync.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        showOpenAnimation();
        // Created here in onCreate, so it already exists when onStart's scan adds its
        // subscription.
        disposable = new CompositeDisposable();
    }

    private void showOpenAnimation() {
        if (getIntent().getBooleanExtra(SHOW_ANIM_EXTRA, false)) {
            overridePendingTransition(R.anim.slide_from_left, R.anim.close_next);
        }
    }

    /**
     * Base-activity hook; it builds every view and listener through createUI.
     */
    @Override
    protected void initUi() {
        super.initUi();
        createUI();
    }

    @Override
    protected void onStart() {
        super.onStart();

        // onStop closed the Realm, so it is reopened before the list or the search queries it.
        restoreAfterSync();
        // With an empty query the full list is rebuilt; otherwise setQuery with submit true runs
        // onQueryTextSubmit and then onQueryTextChange, which rebuilds filteredSiteList against
        // the reopened Realm.
        if (query.isEmpty()) updateProjectList();
        else searchView.setQuery(query,true);

        // Rescans pending changes each time the screen becomes visible, for example after
        // returning from a project screen.
        checkUpdateSyncRx();

    }

    @Override
    protected void onStop() {
        // Closes the shared Realm while the screen is hidden.
        closeBeforeSync();
        // The search result belongs to the Realm that was just closed, so it is dropped; onStart
        // rebuilds it from query.
        filteredSiteList = null;
        super.onStop();

    }

    /**
     * Counts pending uploads off the main thread and emits, in order, one SyncIsNeed or
     * SyncIsNotNeeded event, one OnUpdateSite event per non-null site, and finally
     * CompleteSyncFlow. The observer turns these events into button, row and list refreshes.
     */
    private void checkUpdateSyncRx() {
        Timber.d("fatal -> !!! checkUpdateSyncRx !!! (start)");
        long startTime  = System.currentTimeMillis();
        Timber.d("step 1");
        // This body runs on an io thread because of subscribeOn, so it opens its own Realm instead
        // of using globalRealm, since Realm instances are bound to the thread that opened them.
        ObservableOnSubscribe<SyncButtonEvent> observableOnSubscribe = emitter -> {
            long time1 = System.currentTimeMillis();
            Realm realm = Realm.getDefaultInstance();
            // Counts visits not uploaded, leaving out always-editable visits, which are counted
            // below by their changed checklist items instead.
            long visitUpdates = realm.where(Visit.class).equalTo("uploaded", false).notEqualTo("alwaysEditable", true).count();
            // Counts checklist pictures that are either not uploaded or have a null url; a picture
            // matching both conditions is counted once.
            long checklistPictureUpdates = realm.where(ChecklistPicture.class).equalTo("uploaded", false).or().not().isNotNull("url").count();
            long visitPictureUpdates = realm.where(VisitPicture.class).equalTo("uploaded", false).count();
            long sitePictureUpdates = realm.where(SitePicture.class).equalTo("uploaded", false).count();
            long siteNoteUpdates = realm.where(SiteNote.class).equalTo("uploaded", false).count();
            long contactDetailUpdates = realm.where(ContactDetail.class).equalTo("uploaded", false).count();
            Timber.d("Sync time, part1: " + (System.currentTimeMillis() - time1) + " ms");

            long time2 = System.currentTimeMillis();
            // For each always-editable visit, counts checklist items with unsaved changes; two
            // such visits with 3 and 1 changed items give observationAlwaysUpdate = 4.
            RealmResults<Visit> alwaysEditableVisitList = realm.where(Visit.class).equalTo("alwaysEditable", true).findAll();
            long observationAlwaysUpdate = 0;
            for (int i = 0; i < alwaysEditableVisitList.size(); i++) {
                Visit alwaysEditableVisit = alwaysEditableVisitList.get(i);
                for (int j = 0; j < alwaysEditableVisit.getChecklistItems().size(); j++) {
                    if (alwaysEditableVisit.getChecklistItems().get(j).hasUnsavedChanges())
                        observationAlwaysUpdate++;
                }
            }
            Timber.d("Sync time, part2: " + (System.currentTimeMillis() - time2) + " ms");

            long time3 = System.currentTimeMillis();

            // Flattens the checklist items of every other visit into one list, then counts the
            // items not yet uploaded.
            List<ChecklistItem> checklistItems = CollectionsKt.flatMap(realm.where(Visit.class).notEqualTo("alwaysEditable", true).findAll(), (Function1<? super Visit, ? extends Iterable<? extends ChecklistItem>>) Visit::getChecklistItems);
            int checklistItemsToUpdate = CollectionsKt.filter(checklistItems, item -> !item.isUploaded()).size();

            // Counts pending deletions, but only those with a nonzero idFromServer; items whose
            // idFromServer is 0 do not make a sync necessary.
            long itemsToDelete = realm.where(ChecklistItemToDelete.class).notEqualTo("idFromServer", 0).count();
            Timber.d("Sync time, part3: " + (System.currentTimeMillis() - time3) + " ms");

            Timber.d("fatal -> visitUpdates = " + visitUpdates);
            Timber.d("fatal -> checklistPictureUpdates = " + checklistPictureUpdates);
            Timber.d("fatal -> checklistItemsUpdates = " + checklistItemsToUpdate);
            Timber.d("fatal -> visitPictureUpdates = " + visitPictureUpdates);
            Timber.d("fatal -> sitePictureUpdates = " + sitePictureUpdates);
            Timber.d("fatal -> siteNoteUpdates = " + siteNoteUpdates);
            Timber.d("fatal -> contactUpdates = " + contactDetailUpdates);
            Timber.d("fatal -> observationUpdates = " + observationAlwaysUpdate);
            Timber.d("fatal -> itemsToDelete = " + itemsToDelete);

            // A single positive counter is enough; for example, one unsaved site note with
            // everything else at zero still sets needSync to true.
            needSync =
                    visitUpdates > 0 || checklistPictureUpdates > 0 || checklistItemsToUpdate > 0 ||
                            visitPictureUpdates > 0 || sitePictureUpdates > 0 ||
                            siteNoteUpdates > 0 || contactDetailUpdates > 0 ||
                            observationAlwaysUpdate > 0 || itemsToDelete > 0;

            // Emitted before the message and the per-site work so the button updates as early as
            // possible.
            if (needSync) emitter.onNext(new SyncButtonEvent(SyncButtonEnum.SyncIsNeed,null));
            else emitter.onNext(new SyncButtonEvent(SyncButtonEnum.SyncIsNotNeeded,null));

            Timber.d("needSync = " + needSync);

            if (needSync) {
                long time4 = System.currentTimeMillis();
                // The message is built only when something is pending; when nothing is, the
                // previous text remains, but it is shown only while needSync is true.
                syncMessage = Sync.generateSyncMessage(this,
                        visitUpdates,
                        observationAlwaysUpdate,
                        visitPictureUpdates,
                        checklistPictureUpdates,
                        sitePictureUpdates,
                        siteNoteUpdates,
                        contactDetailUpdates,
                        itemsToDelete,
                        checklistItemsToUpdate);
                Timber.d("Sync time, part4: " + (System.currentTimeMillis() - time4) + " ms");

            }

            long time5 = System.currentTimeMillis();
            // Sorted by name, the same order updateProjectList uses, so row updates arrive in list
            // order.
            RealmResults<Site> sites = realm.where(Site.class).findAllSorted("name");
            Timber.d("Sync time, part5: " + (System.currentTimeMillis() - time5) + " ms");

            long time6 = System.currentTimeMillis();
            for (Site site1 : sites) {
                if (site1 != null) {
                    // Returns a SiteSimpleModel whose uuid and isNeedSync the observer compares
                    // with the existing adapter row.
                    SiteSimpleModel model = checkIsUpdatesCurrentSiteIsRequired(site1, realm);
                    emitter.onNext(new SyncButtonEvent(SyncButtonEnum.OnUpdateSite,model));
                }
            }
            Timber.d("Sync time, part6: " + (System.currentTimeMillis() - time6) + " ms. Max time on one site = " + getMaxTimeSpentOnSyncSite() + " ms");

            // Closed before CompleteSyncFlow so this thread's Realm is released when the stream
            // ends.
            realm.close();

            emitter.onNext(new SyncButtonEvent(SyncButtonEnum.CompleteSyncFlow,null));
            emitter.onComplete();
        };

        Timber.d("fatal -> !!! checkUpdateSyncRx !!! (after obs) ");
        // observeOn moves every event to the main thread, where onNext can touch the adapter and
        // the views.
        Observable<SyncButtonEvent> observable =
                Observable
                        .create(observableOnSubscribe)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread());

        observable.subscribe(new Observer<SyncButtonEvent>() {
            private Disposable subscription;

            @Override
            public void onSubscribe(Disposable disposable) {
                // The subscription is kept so onError and onComplete can remove it from the
                // composite once the stream ends.
                subscription = disposable;
                ProjectListActivity.this.disposable.add(disposable);
            }

            @Override
            public void onNext(SyncButtonEvent syncButtonEvent) {
                switch (syncButtonEvent.syncButtonEnum){
                    case SyncIsNeed:
                    // Both flags only refresh the button from needSync, which the emitter has
                    // already set.
                    case SyncIsNotNeeded: {
                        updateSyncButton();
                    }
                    break;
                    case OnUpdateSite: {
                        if (syncButtonEvent.simpleModel!=null) {
                            // A negative position means no adapter row has this uuid, for example
                            // because the list was cleared by a sync; the event is then ignored.
                            int position = adapterProjectList.getPositionByUuid(syncButtonEvent.simpleModel.getUuid());
                            if (position >= 0) {
                                // The row is replaced only when its need-sync state differs, so
                                // sites whose state is unchanged are not redrawn.
                                if (adapterProjectList.getData().get(position).isNeedSync()!=syncButtonEvent.simpleModel.isNeedSync()) {
                                    Timber.d("on update site #1");
                                    adapterProjectList.getData().set(position, syncButtonEvent.simpleModel);
                                    adapterProjectList.notifyItemChanged(position);
                                }
                            }
                        }
                    } break;
                    case CompleteSyncFlow: {
                        Timber.d("step 2 (" + (System.currentTimeMillis() - startTime) + " ms)");
                        // After all sites have been checked, the button is refreshed and the whole
                        // list is rebuilt from the main Realm.
                        updateSyncButton();
                        updateProjectList();
                    } break;
                }
            }

            @Override
            public void onError(Throwable throwable) {
                // Errors are only logged; the button and the rows keep whatever state earlier
                // events left.
                ProjectListActivity.this.disposable.delete(subscription);
                Timber.d("fatal -> !!! checkUpdateSyncRx !!! (onError) "+throwable.getMessage());
                Timber.d(throwable);
            }

            @Override
            public void onComplete() {
                ProjectListActivity.this.disposable.delete(subscription);
                Timber.d("fatal -> !!! checkUpdateSyncRx !!! (onComplete) ");
            }
        });
    }


    /**
     * Runs checkUpdatesForSyncButtonOld as one Completable; the button and the list refresh only
     * once it finishes, with no per-row events.
     */
    private void checkUpdateSyncRxOld() {
        Timber.d("step 1");
        long startTime  = System.currentTimeMillis();
        disposable.add(
                Completable
                        .fromAction(this::checkUpdatesForSyncButtonOld)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(() -> {
                            Timber.d("step 2 (" + (System.currentTimeMillis() - startTime) + " ms)");
                            updateSyncButton();
                            updateProjectList();
                        })
        );

    }

    /**
     * Same counting as the observable scan, but it returns nothing: it sets needSync and
     * syncMessage as side effects and checks each site in unsorted order without emitting results.
     */
    private void checkUpdatesForSyncButtonOld() {
        long time1 = System.currentTimeMillis();
        Realm realm = Realm.getDefaultInstance();
        long visitUpdates = realm.where(Visit.class).equalTo("uploaded", false).notEqualTo("alwaysEditable", true).count();
        long checklistPictureUpdates = realm.where(ChecklistPicture.class).equalTo("uploaded", false).or().not().isNotNull("url").count();
        long visitPictureUpdates = realm.where(VisitPicture.class).equalTo("uploaded", false).count();
        long sitePictureUpdates = realm.where(SitePicture.class).equalTo("uploaded", false).count();
        long siteNoteUpdates = realm.where(SiteNote.class).equalTo("uploaded", false).count();
        long contactDetailUpdates = realm.where(ContactDetail.class).equalTo("uploaded", false).count();
        Timber.d("Sync time, part1: " + (System.currentTimeMillis() - time1) + " ms");

        long time2 = System.currentTimeMillis();
        RealmResults<Visit> alwaysEditableVisitList = realm.where(Visit.class).equalTo("alwaysEditable", true).findAll();
        long observationAlwaysUpdate = 0;
        for (int i = 0; i < alwaysEditableVisitList.size(); i++) {
            Visit alwaysEditableVisit = alwaysEditableVisitList.get(i);
            for (int j = 0; j < alwaysEditableVisit.getChecklistItems().size(); j++) {
                if (alwaysEditableVisit.getChecklistItems().get(j).hasUnsavedChanges())
                    observationAlwaysUpdate++;
            }
        }
        Timber.d("Sync time, part2: " + (System.currentTimeMillis() - time2) + " ms");

        long time3 = System.currentTimeMillis();

        List<ChecklistItem> checklistItems = CollectionsKt.flatMap(realm.where(Visit.class).notEqualTo("alwaysEditable", true).findAll(), (Function1<? super Visit, ? extends Iterable<? extends ChecklistItem>>) Visit::getChecklistItems);
        int checklistItemsToUpdate = CollectionsKt.filter(checklistItems, item -> !item.isUploaded()).size();

        long itemsToDelete = realm.where(ChecklistItemToDelete.class).notEqualTo("idFromServer", 0).count();
        Timber.d("Sync time, part3: " + (System.currentTimeMillis() - time3) + " ms");

        needSync =
                visitUpdates > 0 || checklistPictureUpdates > 0 || checklistItemsToUpdate > 0 ||
                        visitPictureUpdates > 0 || sitePictureUpdates > 0 ||
                        siteNoteUpdates > 0 || contactDetailUpdates > 0 ||
                        observationAlwaysUpdate > 0 || itemsToDelete > 0;

        Timber.d("needSync = " + needSync);

        if (needSync) {
            long time4 = System.currentTimeMillis();
            syncMessage = Sync.generateSyncMessage(this,
                    visitUpdates,
                    observationAlwaysUpdate,
                    visitPictureUpdates,
                    checklistPictureUpdates,
                    sitePictureUpdates,
                    siteNoteUpdates,
                    contactDetailUpdates,
                    itemsToDelete,
                    checklistItemsToUpdate);
            Timber.d("Sync time, part4: " + (System.currentTimeMillis() - time4) + " ms");

        }

        long time5 = System.currentTimeMillis();
        RealmResults<Site> sites = realm.where(Site.class).findAll();
        Timber.d("Sync time, part5: " + (System.currentTimeMillis() - time5) + " ms");

        long time6 = System.currentTimeMillis();
        for (Site site1 : sites) {
            if (site1 != null) {
                checkIsUpdatesCurrentSiteIsRequiredOldSlowWorking(site1, realm);
            }
        }
        Timber.d("Sync time, part6: " + (System.currentTimeMillis() - time6) + " ms. Max time on one site = " + getMaxTimeSpentOnSyncSite() + " ms");

        realm.close();
    }

    private void initActionToolBar() {
        // The keyboard is hidden as the drawer opens.
        toolbar.getMenuButton().setOnClickListener(v -> {
            drawerLayout.openDrawer(GravityCompat.START);
            hideKeyboard(toolbar);
        });

        toolbar.showSideMenu();
        toolbar.showSyncButton();
    }

    /**
     * Each row click maps the position to its SiteSimpleModel and then loads the live Site by
     * uuid. restoreAfterSync runs first because a sync may have closed the Realm. If no site has
     * that uuid, findFirst yields null and onListItemClick returns.
     */
    private void initRecyclerView() {

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapterProjectList = new AdapterProjectList(this);
        RvItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView1, position, v) -> {
            SiteSimpleModel clickedSimpleModel = adapterProjectList.getData().get(position);
            restoreAfterSync();
            Site clickedSite = globalRealm.where(Site.class).equalTo("uuid", clickedSimpleModel.getUuid()).findFirst();
            onListItemClick(clickedSite);
        });
        recyclerView.setAdapter(adapterProjectList);
    }

    private void initSearch() {
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                View view = getCurrentFocus();
                if (view != null) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    }
                }
                onQueryTextChange(query);

                return true;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Null text is stored as "" so query stays non-null for onStart's isEmpty check.
                query = newText == null ? "" : newText;
                if (!TextUtils.isEmpty(newText)) {


                    // The label of the checked radio button selects which Site field or fields are
                    // searched.
                    int checkedRadioButtonId = radioGroupSearch.getCheckedRadioButtonId();
                    RadioButton radioButton = radioGroupSearch.findViewById(checkedRadioButtonId);
                    String radioButtonText = radioButton.getText().toString();
                    String nameField = SearchRadioButtonUtilKt.getFieldName(radioButtonText);

                    // ALL matches a site if any of eleven text fields contains the text, ignoring
                    // case; for example, "lon" matches a city of "London" or a name of "Salon".
                    if (nameField.toUpperCase().equals("ALL")) {

                        filteredSiteList = globalRealm.where(Site.class)
                                .beginGroup()
                                .contains("name", newText, Case.INSENSITIVE)
                                .or()
                                .contains("desc", newText, Case.INSENSITIVE)
                                .or()
                                .contains("city", newText, Case.INSENSITIVE)
                                .or()
                                .contains("country", newText, Case.INSENSITIVE)
                                .or()
                                .contains("uniqueId", newText, Case.INSENSITIVE)
                                .or()
                                .contains("street", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo2", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo3", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo4", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo5", newText, Case.INSENSITIVE)
                                .endGroup()
                                .findAll();


                    } else if (nameField.toUpperCase().equals("DESC")) {
                        // DESC searches only the five additionalInfo fields, not the desc field
                        // itself.
                        filteredSiteList = globalRealm.where(Site.class)
                                .beginGroup()
                                .contains("additionalInfo", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo2", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo3", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo4", newText, Case.INSENSITIVE)
                                .or()
                                .contains("additionalInfo5", newText, Case.INSENSITIVE)
                                .endGroup()
                                .findAll();

                    } else {
                        // Any other label maps to a single field name that is passed directly to
                        // contains.
                        filteredSiteList = globalRealm.where(Site.class)
                                .contains(nameField, newText, Case.INSENSITIVE)
                                .findAll();
                    }

                } else {
                    // Empty text clears the filter, so updateProjectList falls back to the full
                    // list.
                    filteredSiteList = null;
                }
                updateProjectList();
                return false;
            }
        });

        // Focusing the search view opens the toolbar's search mode; losing focus clears and closes
        // it.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                openSearch();
            } else {
                closeSearch();
            }
        });

    }

    private void openSearch() {
        toolbar.openSearch();
    }

    private void closeSearch() {
        // Setting an empty query without submitting still fires onQueryTextChange, which clears
        // filteredSiteList and reloads the full list.
        searchView.setQuery("", false);
        hideKeyboard(toolbar);
        // Focus moves to the toolbar so the search view does not keep it.
        toolbar.requestFocus();
        toolbar.closeSearch();
    }

    /**
     * Finds every view and wires its listeners; onStart and the scan observer use the adapter, the
     * search view and the sync button created here.
     */
    private void createUI() {
        toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);

        containerRecycler = findViewById(R.id.recycler_container);

        radioGroupSearch = toolbar.getRadioButtonLayout();
        // The field selector stays hidden until the toolbar's search mode shows it.
        radioGroupSearch.setVisibility(View.GONE);

        containerCardEmptyProject = findViewById(R.id.container_card_empty_project);
        containerItemNoResult = findViewById(R.id.container_item_no_result);
        containerFooterList = findViewById(R.id.project_footer);
        mTextViewName = findViewById(R.id.text_view_header_card);
        recyclerView = findViewById(com.ralmetor.safetysnapper5.R.id.recycler);
        drawerLayout = findViewById(com.ralmetor.safetysnapper5.R.id.drawer_layout);
        searchView = toolbar.getSearchView();
        syncButton = toolbar.getSyncButton();
        syncButton.setOnClickListener(v -> {
            onSyncButtonClicked();
        });
        closeSearchButton = toolbar.getSearchCancelButton();
        closeSearchButton.setOnClickListener(view -> closeSearch());

        View btnSeeProjects = drawerLayout.findViewById(com.ralmetor.safetysnapper5.R.id.button_see_own_projects);
        btnSeeProjects.setOnClickListener(v -> onSeeOwnProjects());
        View btnLogOut = drawerLayout.findViewById(com.ralmetor.safetysnapper5.R.id.button_log_out);
        btnLogOut.setOnClickListener(v -> onLogOutClick());
        View button_settings = drawerLayout.findViewById(R.id.button_settings);
        button_settings.setOnClickListener(v -> onClickSettings());

        /** NeedHelp section: repeated taps open the backup menu */
        final View backupMenuClickTarget = findViewById(com.ralmetor.safetysnapper5.R.id.llNeedHelpSection);
        // Each tap goes through showBackupMenuClick, which counts taps toward the backup dialog.
        backupMenuClickTarget.setOnClickListener(v -> showBackupMenuClick());


        TextView sendLogsTextView = drawerLayout.findViewById(com.ralmetor.safetysnapper5.R.id.text_view_mail_header_nav_menu);
        // The drawer header shows the email stored in shared preferences.
        String storedEmail = ManagerSharedPreferences.getUserEmail();
        sendLogsTextView.setText(storedEmail);

        TextView email_text_view = findViewById(com.ralmetor.safetysnapper5.R.id.navigation_menu_need_mail);
        String mailUsText = "support@helpdesk.example";
        email_text_view.setText(mailUsText);
        email_text_view.setOnClickListener(v -> onMailUsClicked());

        // The adapter is created before the search listener, because the search callbacks call
        // updateProjectList, which fills the adapter.
        initRecyclerView();
        initActionToolBar();
        showStagingMode();
        showAppVersion();
        // A tap on the drawer layout collapses an expanded search view.
        drawerLayout.setOnClickListener(view -> {
            if (!searchView.isIconified()) searchView.setIconified(true);
        });

        initSearch();
        // Changing the search field resubmits the current query, so the results follow the new
        // field; with an empty query this only clears the filter.
        radioGroupSearch.setOnCheckedChangeListener((radioGroup, i) -> {
            searchView.setQuery(query, true);
        });
    }


    private void updateSyncButton() {
        // Reflects the flag set by the most recent scan.
        if (needSync) {
            syncButton.setNeedSync(true);
        } else {
            syncButton.setNeedSync(false);
        }
    }

    /**
     * Created once and reused for every sync; it is not cancelable, so the user cannot dismiss it
     * while a sync runs.
     */
    private ProgressDialog getSyncDialog() {
        if (syncDialog == null) {
            syncDialog = new TransparentProgressDialog(this);
            syncDialog.setCancelable(false);
        }
        return syncDialog;
    }

    /**
     * Setting the field to null lets restoreAfterSync tell that the Realm must be reopened.
     */
    private void closeBeforeSync() {
        if (globalRealm != null) {
            globalRealm.close();
            globalRealm = null;
        }
    }

    private void restoreAfterSync() {
        // Covers both a nulled field and a Realm closed elsewhere, for example in onDestroy.
        if (globalRealm == null) globalRealm = Realm.getDefaultInstance();
        else if (globalRealm.isClosed()) globalRealm = Realm.getDefaultInstance();
    }

    /**
     * Shows the progress dialog, empties the list and closes the shared Realm before handing
     * control to Sync.start. The completion callback reopens the Realm, rebuilds the list, rescans
     * pending changes, and then closes the dialog.
     */
    private void syncEverything() {
        getSyncDialog().show();
        setDialog();
        // Emptying the adapter means rows cannot be clicked while the Realm is closed; clicks
        // would otherwise query the closed instance.
        adapterProjectList.clear();
        closeBeforeSync();
        Sync.start(null,this, getSyncDialog(), error -> {

            restoreAfterSync();
            updateProjectList();
            checkUpdateSyncRx();

            getSyncDialog().dismiss();

            if (error != null) {

                String title   = getString(R.string.sync_failed);
                String message = "Unexpected Error #149";

                // The message falls back from the localized message, to the plain message, to the
                // error's string form; String.valueOf never returns null, so the last branch
                // applies whenever the first two are null.
                if (error.getLocalizedMessage()!=null) message = error.getLocalizedMessage();
                else if (error.getMessage()!=null) message = error.getMessage();
                else if (String.valueOf(error)!=null) message = String.valueOf(error);

                new DialogCustom().title(title).body(message).firstButtonText(getString(R.string.ok)).onlyFirstButton().isCancelable(true).build(this).show();
            }
        });
    }

    private void setDialog() {
        // Relies on getSyncDialog having created syncDialog as a TransparentProgressDialog; the
        // cast depends on that.
        syncDialog.setContentView(R.layout.dialog_progress_sync);
        TransparentProgressDialog tpd = (TransparentProgressDialog) syncDialog;
        tpd.setTextView();
    }


    private void showBackupMenuClick() {
        // The pre-increment makes taps one to four do nothing; the fifth opens the dialog and
        // resets the count to zero.
        if (++backupTapsCounter == SHOW_BACKUP_DIALOG_COUNTER) {
            backupTapsCounter = 0;
            showBackupDialog();
        }
    }

    private void showBackupDialog() {

        // Offers three backups: upload the database, save all photos, or export the database by
        // email.
        new DialogCustom()
                .title(getString(R.string.backup_menu))
                .firstButtonText(getString(R.string.upload_db))
                .secondButtonText(getString(R.string.backup_photos))
                .neutralButtonText(getString(R.string.email_db))
                .firstButtonCallback(() -> {
                    backupRealmDBToServer();
                    return Unit.INSTANCE;
                })
                .setFirstButtonColor(R.color.color_grey_text)
                .secondButtonCallback(() -> {
                    backupPhotos();
                    return Unit.INSTANCE;
                })
                .neutralButtonCallback(() -> {
                    backupRealmDBToEmail();
                    return Unit.INSTANCE;
                })
                .isCancelable(true)
                .build(this).show();

    }

    private void backupRealmDBToServer() {


        // A separate progress dialog is created for the upload and passed to Backup.uploadDBNew,
        // which decides when it closes.
        TransparentProgressDialog dialog = new TransparentProgressDialog(this);
        dialog.show();

        dialog.setContentView(R.layout.dialog_progress_sync);

        dialog.setTextView(
                getString(R.string.db_backup),
                getString(R.string.backing_up_database));


        Backup.uploadDBNew(dialog);
    }

    private void backupPhotos() {
        Backup.saveAllPictures();

    }

    private void backupRealmDBToEmail() {
        // Exporting the database needs both storage permissions, so it goes through the permission
        // check first.
        checkPermissionExportRealm();
    }

    private void onLogOutClick() {
        // Logout asks for confirmation only when the latest scan found pending changes, because
        // logging out deletes local data.
        if (needSync) {
            showConfirmLogoutDialog();
        } else {
            onLogout();
        }
    }

    private void onClickSettings() {
        drawerLayout.closeDrawers();
        startActivity(SettingsActivity.Companion.getIntent(this));
    }

    private void showConfirmLogoutDialog() {

        new DialogCustom()
                .title(getString(R.string.are_you_sure_all_not_saved_data_will_be_lost))
                .firstButtonText(getString(R.string.yes_logout))
                .secondButtonText(getString(android.R.string.no))
                .firstButtonCallback(() -> {
                    onLogout();
                    return Unit.INSTANCE;
                })
                .isCancelable(true)
                .twoButtons()
                .build(this)
                .show();

    }


    @Override
    public void onNewReportClick(Site site) {
        // The site is saved before the permission check, since the permission result may arrive
        // later without it.
        selectedSiteFromAdapter = site;
        checkPermission(site);
    }

    private void onListItemClick(Site site) {
        // A null site, such as a row whose uuid is no longer in the Realm, opens nothing.
        if (site == null) {
            return;
        }

        Intent intent = new Intent(this, ProjectInfoKActivity.class);
        // ProjectInfoKActivity receives only the uuid under the "site_uuid" key.
        intent.putExtra("site_uuid", site.getUuid());
        startActivityForResult(intent, OPEN_PROJECT_LIST);
    }

    private void onMailUsClicked() {
        // ACTION_SEND with a plain-text type lets the user choose a mail app, with the address,
        // subject and greeting filled in.
        Intent intent = new Intent(Intent.ACTION_SEND);
        String email = "support@helpdesk.example";
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.need_help_with_android_app));
        intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.hello));

        intent.setType("text/plain");
        startActivity(intent);
    }

    private void onSeeOwnProjects() {
        // Closes the drawer first so it is not left open when the user returns.
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(GravityCompat.START);
        }

        Intent intent = new Intent(this, SubcontractorProjectListActivity.class);
        startActivity(intent);
    }

    private void onLogout() {

        // Logs out and deletes local data, then opens the login screen; finish removes this
        // screen, so Back does not return to it.
        User.logout();
        User.deleteData(this);

        Intent intent = new Intent(this, LoginKActivity.class);
        startActivity(intent);

        finish();
    }


    private boolean checkPermission(Site site) {
        // Opens the new-report dialog at once only if both read and write are granted; otherwise
        // it requests both under CREATE_REPORT and the result callback continues. It returns
        // whether the dialog opened immediately.
        if ((ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            SharedFunctions.initDialogNewReport(this, site);
            return true;
        } else {
            requestPermission();
            return false;
        }
    }


    private boolean checkPermissionExportRealm() {
        // Same check as checkPermission, but it exports the Realm file, or requests the
        // permissions under EXPORT_CODE.
        if ((ActivityCompat.checkSelfPermission(this, READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(this, WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            Backup.backupRealmFile(this);
            return true;
        } else {
            requestPermissionExportRealm();
            return false;
        }
    }

    private void requestPermission() {
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, CREATE_REPORT);
    }

    /**
     * EXPORT_CODE is the case handled in onRequestPermissionsResult.
     */
    private void requestPermissionExportRealm() {
        ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, EXPORT_CODE);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case CREATE_REPORT: {
                // Either grant is enough here; for example, read granted and write denied still
                // opens the dialog. An empty grantResults, as when the request is dismissed, does
                // nothing.
                if (grantResults.length > 1 && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    SharedFunctions.initDialogNewReport(this, selectedSiteFromAdapter);
                }
            }
            break;
            case EXPORT_CODE:
                // Same two-grant test as CREATE_REPORT, followed by the Realm file export.
                if (grantResults.length > 1 && ((grantResults[0] == PackageManager.PERMISSION_GRANTED) || (grantResults[1] == PackageManager.PERMISSION_GRANTED))) {
                    Backup.backupRealmFile(this);
                }
            default:
                // Request codes that are not handled here go to the superclass.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    private void showStagingMode() {
        TextView stagingEnvMessage = drawerLayout.findViewById(com.ralmetor.safetysnapper5.R.id.side_menu_staging_environment_active);
        // The drawer shows the staging label only while Sync reports staging as active.
        if (Sync.isStagingActive()) stagingEnvMessage.setVisibility(View.VISIBLE);
        else stagingEnvMessage.setVisibility(View.GONE);
    }

    private void showAppVersion() {
        // The version label is set from a fixed string.
        TextView sideMenuVersion = findViewById(com.ralmetor.safetysnapper5.R.id.side_menu_version);
        sideMenuVersion.setText("1.32 (#61)");
    }

    /**
     * Has two modes: with no search it lists every site; with a search it lists filteredSiteList.
     * Each mode sets which of the empty card, the no-result item, the list and the footer are
     * visible before filling the adapter.
     */
    private void updateProjectList() {
        if (filteredSiteList == null) {
            restoreAfterSync();
            // The Realm is reopened first, because this can run after a sync or onStop closed it.
            RealmResults<Site> localSiteList = globalRealm.where(Site.class).findAllSorted("name");
            // This local list of plain models hides the field of the same name, which holds Realm
            // results.
            ArrayList<SiteSimpleModel> filteredSiteList = new ArrayList<>();
            boolean siteListIsNotEmpty = true;

            // With no sites at all, the empty-project card is shown and the toolbar's search is
            // turned off.
            if (CommonExtensionsKt.isNullOrEmpty(localSiteList)) {
                containerCardEmptyProject.setVisibility(View.VISIBLE);
                containerItemNoResult.setVisibility(View.INVISIBLE);
                containerRecycler.setVisibility(View.INVISIBLE);
                siteListIsNotEmpty = false;
                toolbar.setSearchActive(false);
            } else {
                containerCardEmptyProject.setVisibility(View.INVISIBLE);
                containerItemNoResult.setVisibility(View.INVISIBLE);
                containerRecycler.setVisibility(View.VISIBLE);
                toolbar.setSearchActive(true);
            }


            // A site is marked as needing sync when it is not uploaded; the scan can later patch a
            // row with its own per-site result.
            for (Site site : localSiteList) {
                filteredSiteList.add(
                        new SiteSimpleModel(
                                site.getUuid(),
                                site.getName(),
                                site.getFullDescription(),
                                !site.isUploaded() //isNeedSync
                        )
                );
            }

            // The footer shows only when there is exactly one site; 0 sites show the empty card
            // instead, and 2 or more hide the footer.
            if (filteredSiteList.size() <= 1 && siteListIsNotEmpty) {
                containerFooterList.setVisibility(View.VISIBLE);
            } else {
                containerFooterList.setVisibility(View.GONE);
            }

            adapterProjectList.setList(filteredSiteList);

        } else {
            // An empty search result hides the other containers and shows the no-result one and
            // the footer.
            if (filteredSiteList.isEmpty()) {
                //array is empty;
                containerCardEmptyProject.setVisibility(View.GONE);
                // The no-result item and the footer take the place of the list.
                containerItemNoResult.setVisibility(View.VISIBLE);
                containerRecycler.setVisibility(View.GONE);
                containerFooterList.setVisibility(View.VISIBLE);
            } else {
                containerCardEmptyProject.setVisibility(View.GONE);
                containerItemNoResult.setVisibility(View.GONE);

                // As in the full list, a single result shows the footer.
                if (filteredSiteList.size() <= 1) {
                    containerFooterList.setVisibility(View.VISIBLE);
                } else {
                    containerFooterList.setVisibility(View.GONE);
                }

                containerRecycler.setVisibility(View.VISIBLE);
                ArrayList<SiteSimpleModel> newFilteredSiteList = new ArrayList<>();
                // sort returns a new name-ordered result, and each site is copied into a plain
                // model for the adapter.
                for (Site site : filteredSiteList.sort("name")) {
                    newFilteredSiteList.add(new SiteSimpleModel(
                            site.getUuid(),
                            site.getName(),
                            site.getFullDescription(),
                            !site.isUploaded() //isNeedSync
                            )
                    );
                }
                adapterProjectList.setList(newFilteredSiteList);
            }
        }
    }

    private void onSyncButtonClicked() {
        // Collapses the search view before syncing.
        searchView.setIconified(true);
        // No network shows an error; pending changes ask for confirmation first; with nothing
        // pending, the sync starts at once.
        if (!AndroidExtensionsKt.isNetworkAvailable(this)) {
            showDialogError(getString(R.string.title_internet_connection_false), getString(R.string.internet_connection_false));
        } else if (needSync) {
            showUploadDataConfirmDialog();
        } else {
            syncEverything();
        }
    }

    private void showUploadDataConfirmDialog() {

        // The body is the syncMessage built by the latest scan.
        new DialogCustom()
                .title(getString(R.string.upload_data))
                .body(syncMessage)
                .firstButtonText(getString(R.string.dialog_sync_positive_button))
                .firstButtonCallback(() -> {
                    syncEverything();
                    return Unit.INSTANCE;
                })
                .secondButtonText(getString(R.string.dialog_sync_negative_button))
                .twoButtons()
                .isCancelable(true)
                .build(this).show();
    }

    @Override
    protected void onDestroy() {

        // Disposes the scan subscription so its observer receives no further events after the
        // screen is destroyed.
        disposable.clear();

        // Closes the Realm if onStop has not already closed it.
        if (globalRealm != null && !globalRealm.isClosed()) {
            globalRealm.close();
        }
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first; otherwise it finishes the screen.
        if(drawerLayout.isDrawerOpen(GravityCompat.START)) drawerLayout.closeDrawer(GravityCompat.START);
        else finish();
    }


}
