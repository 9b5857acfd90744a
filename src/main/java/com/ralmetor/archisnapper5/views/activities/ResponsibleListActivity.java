/*
 * Lets the user pick which contacts from a site are responsible for one checklist item, and keeps
 * those links in Realm. The intent's "site_uuid" and "checklist_item_uuid" extras choose the site
 * and item; both must be present, or the screen shows an error and finishes. A Realm instance
 * opened in onCreate and closed in onDestroy is shared by every query, every write and the list
 * adapter. Tapping a contact toggles its link, and the toolbar button either clears the search or
 * removes every link and leaves.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterContactResponsibleScreen;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.Date;
import java.util.UUID;

import kotlin.Unit;

public class ResponsibleListActivity extends BaseLegacyActivity
        implements AdapterContactResponsibleScreen.OnItemContactClickListener {

    private RecyclerView recyclerView;

    private FrameLayout emptyCard;
    private SearchView searchView;
    private CustomToolbar toolbar;
    /**
     * Current search text; the toolbar button reads it to choose between clearing the search and
     * clearing all responsibles, so it starts empty.
     */
    private String query = "";

    /**
     * Opened in onCreate and handed to the adapter, so it must stay open for as long as the list
     * is shown.
     */
    Realm globalRealm;

    private ChecklistItem currentChecklistItem;
    private AdapterContactResponsibleScreen adapterContactResponsibleScreen;
    private Site currentSite;

    // -------- LIFE CYCLE OVERRIDES --------

    @Override
    protected void onDestroy() {

        // Closes the instance opened by Realm.getDefaultInstance() in onCreate before the activity
        // goes away.
        if (!globalRealm.isClosed()) {
            globalRealm.close();
        }

        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        globalRealm = Realm.getDefaultInstance();
        setContentView(R.layout.activity_responsible_screen);
    }

    private void initData() {

        App.buildActivityComponent().inject(this);

        String currentSiteUuid = getIntent().getStringExtra("site_uuid");
        String currentChecklistItemUuid = getIntent().getStringExtra("checklist_item_uuid");

        // Without both ids neither record can be looked up, so the screen stops here; initUi
        // checks isFinishing() right after this call and skips building the views.
        if (TextUtils.isEmpty(currentSiteUuid) || TextUtils.isEmpty(currentChecklistItemUuid)) {
            showDialogTitle(R.string.oops_something_went_wrong);
            finish();
        } else {

            currentSite = globalRealm.where(Site.class).equalTo("uuid", currentSiteUuid).findFirst();

            currentChecklistItem = globalRealm.where(ChecklistItem.class).equalTo("uuid", currentChecklistItemUuid).findFirst();

            // Gives the item an empty managed list when it has none, so later add, removeAll and
            // clear calls on getResponsibles() have a list to work on.
            if (CommonExtensionsKt.isNullOrEmpty(currentChecklistItem.getResponsibles())) {
                globalRealm.beginTransaction();
                currentChecklistItem.setResponsibles(new RealmList<>());
                globalRealm.copyToRealmOrUpdate(currentChecklistItem);
                globalRealm.commitTransaction();
            }
        }
    }

    @Override
    protected void initUi() {
        super.initUi();

        initData();
        // initData may have called finish(), and then the views are never set up.
        if (isFinishing()) {
            return;
        }
        createUI();
        initActionToolBar();
        initRecyclerContact();
    }

    @Override
    protected void onStart() {
        super.onStart();
        updateContactsList();
    }

    /**
     * Initialize layout content elements
     */
    private void createUI() {
        recyclerView = findViewById(R.id.recycler_contacts_responsible_screen);
        emptyCard = findViewById(R.id.empty_contact_card_view_responsible_screen);
    }

    /**
     * Initialize custom actionBar
     */
    private void initActionToolBar() {
        toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        searchView = toolbar.getSearchView();

        toolbar.setTitle(R.string.tap_to_assign);

        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });

        toolbar.setSearchActive(true);

        // With no search text, the button removes every responsible and closes the screen. With
        // text such as "ann", it resets the text to "" and closes the search, leaving the links as
        // they are.
        toolbar.setToolbarButton(getString(R.string.activity_remark_edit_label_date_clear), () -> {
            if (query.isEmpty()) {
                clearResponsible();
                onBackPressed();
            } else {
                query = "";
                closeSearch();
            }
            return Unit.INSTANCE;
        });

        // The cancel button only closes the search; it does not reset the query field, which
        // onQueryTextChange updates when setQuery("") clears the text.
        toolbar.getSearchCancelButton().setOnClickListener(v -> closeSearch());

        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                query = newText;
                // Filtering is done by the adapter; returning false leaves the SearchView's
                // default handling in place.
                adapterContactResponsibleScreen.setFilter(newText);
                return false;
            }
        });

        // The search bar opens and closes with the focus of the search field.
        searchView.setOnQueryTextFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                openSearch();
            } else {
                closeSearch();
            }
        });
    }

    private void openSearch() {
        toolbar.openContactSearch();
    }

    private void closeSearch() {
        hideKeyboard(toolbar);
        // Clearing the text fires onQueryTextChange with "", which resets the filter and the query
        // field.
        searchView.setQuery("", false);
        toolbar.closeContactSearch();
        // Moves focus to the list so that the search field loses focus and the keyboard stays
        // closed.
        recyclerView.requestFocus();
    }

    /**
     * Initialize list contacts element
     */
    private void initRecyclerContact() {

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this, layoutManager.getOrientation());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The adapter gets the item uuid and the shared Realm instance, and this activity as its
        // click listener.
        adapterContactResponsibleScreen = new AdapterContactResponsibleScreen(currentChecklistItem.getUuid(), this, globalRealm);

        recyclerView.setAdapter(adapterContactResponsibleScreen);
    }

    // -------- INTERFACE METHODS --------

    @Override
    public void onClickedItemContact(String contactUuid) {

        final RealmResults<Responsible> responsible = globalRealm.where(Responsible.class)
                .equalTo("checklistItemUuid", currentChecklistItem.getUuid()).equalTo("contactDetailUuid", contactUuid).findAll();

        if (!CommonExtensionsKt.isNullOrEmpty(responsible)) {

            globalRealm.beginTransaction();
            responsible.deleteAllFromRealm();
            // A removal marks the item as not uploaded and stamps it with the current time, as
            // createResponsible and clearResponsible also do.
            currentChecklistItem.setUploaded(false);
            currentChecklistItem.setUpdatedAt(new Date());
            currentChecklistItem.getResponsibles().removeAll(responsible);
            globalRealm.commitTransaction();

        } else {
            createResponsible(globalRealm.where(ContactDetail.class).equalTo("uuid", contactUuid).findFirst());
        }

        // Refreshes the list after either branch so the adapter shows the new assignment state.
        updateContactsList();
    }

    @Override
    public void onCallPhone(String phoneNumber) {

        // ACTION_DIAL opens the dialer with the number filled in and does not place the call.
        // Devices without telephony only see the number in a dialog.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
            startActivity(intent);
        } else {
            showPhoneNumberDialog(phoneNumber);
        }
    }

    /**
     * Show alert dialog with phone number
     * @param phoneNumber to call
     */
    private void showPhoneNumberDialog(String phoneNumber) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.phone_number)
                .setMessage(phoneNumber);
        builder.create().show();
    }

    /**
     * Builds a new Responsible with a random uuid that points to the contact and the item, by both
     * uuid and object. Then, inside one transaction, it adds the Responsible to the responsibles
     * list of the contact and of the item, and stores all three.
     */
    private void createResponsible(ContactDetail contactDetailUuid) {
        globalRealm.beginTransaction();

        Responsible responsible = new Responsible();

        responsible.setUuid(UUID.randomUUID().toString());
        responsible.setContactDetailUuid(contactDetailUuid.getUuid());
        responsible.setContactDetail(contactDetailUuid);
        responsible.setChecklistItemUuid(currentChecklistItem.getUuid());
        responsible.setChecklistItem(currentChecklistItem);

        // The contact and the item are looked up again by uuid here, so the lists are changed on
        // the records stored in this Realm.
        ContactDetail contactDetailRealm = globalRealm.where(ContactDetail.class).equalTo("uuid", contactDetailUuid.getUuid()).findFirst();

        if (!contactDetailRealm.getResponsibles().contains(responsible)) {
            contactDetailRealm.getResponsibles().add(responsible);
            globalRealm.insertOrUpdate(contactDetailRealm);
        }
        ChecklistItem checklistItem = globalRealm.where(ChecklistItem.class).equalTo("uuid", currentChecklistItem.getUuid()).findFirst();
        if (!checklistItem.getResponsibles().contains(responsible)) {
            // As with a removal, the item is marked as not uploaded and stamped with the current
            // time.
            checklistItem.setUploaded(false);
            checklistItem.setUpdatedAt(new Date());
            checklistItem.getResponsibles().add(responsible);
            globalRealm.insertOrUpdate(checklistItem);
        }

        globalRealm.insertOrUpdate(responsible);
        globalRealm.commitTransaction();
    }

    /**
     * Does nothing when the item has no responsibles. Otherwise, in one transaction, it deletes
     * every linked Responsible from Realm, empties the list and marks the item as not uploaded.
     */
    private void clearResponsible() {
        ChecklistItem checklistItem = globalRealm.where(ChecklistItem.class).equalTo("uuid", currentChecklistItem.getUuid()).findFirst();
        RealmList<Responsible> responsibleList = checklistItem.getResponsibles();
        if (responsibleList != null && !responsibleList.isEmpty()) {
            globalRealm.executeTransaction(realm -> {
                checklistItem.getResponsibles().deleteAllFromRealm();
                checklistItem.getResponsibles().clear();
                checklistItem.setUploaded(false);
                checklistItem.setUpdatedAt(new Date());
            });
        }
    }

    /**
     * Reads fields that initUi sets (currentSite, the views, the adapter), so it can only run
     * after initUi has.
     */
    private void updateContactsList() {

        RealmList<ContactDetail> contactDetailList = currentSite.getContactDetails();

        // A site with no contacts shows the empty card in place of the list.
        if (CommonExtensionsKt.isNullOrEmpty(contactDetailList)) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        String query = searchView.getQuery().toString();
        // If a search is in progress, the filter is applied again instead of replacing the list,
        // so the filtered view survives onStart.
        if (query.isEmpty()) {
            adapterContactResponsibleScreen.setList(contactDetailList);
        } else {
            adapterContactResponsibleScreen.setFilter(query);
        }
    }
}
