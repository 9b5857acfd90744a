/*
 * Lets the user pick a contact that is not yet linked to the current site and link it to that
 * site. onCreate opens a Realm kept until onDestroy and loads the site named by "site_uuid"; the
 * overridden initUi wires a searchable toolbar and the list, and onStart fills the list. Typing in
 * the search view swaps the full candidate list for a filtered Realm result. A tap on a row or on
 * its add button links that contact to the site in both directions and closes the screen.
 * Positions are resolved against whichever list, filtered or full, was last given to the adapter.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.utils.RvItemClickSupport;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterImportContactsList;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;

public class ImportContactsListActivity extends BaseLegacyActivity implements SearchView.OnQueryTextListener, AdapterImportContactsList.OnAddContactClickListener {

    private RecyclerView recyclerView;
    private CardView emptyCard;

    private Site site;
    private List<ContactDetail> contactDetails = new ArrayList<>();
    private AdapterImportContactsList adapterImportContactsList;

    Realm globalRealm;
    /**
     * Non-null only while the search text is non-empty; it decides which list a tapped position
     * indexes into.
     */
    private RealmResults<ContactDetail> filteredContactList;

    @Override
    protected void onDestroy() {
        // Closes the instance opened in onCreate unless it is already closed.
        if (!globalRealm.isClosed()) {
            globalRealm.close();
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_contacts_list_v2);
        App.buildActivityComponent().inject(this);

        // Kept open for the whole activity, since the managed site, the contacts and the query
        // results are all read through it after onCreate.
        globalRealm = Realm.getDefaultInstance();
        String siteUuid = getIntent().getStringExtra("site_uuid");
        site = globalRealm.where(Site.class)
                .equalTo("uuid", siteUuid)
                .findFirst();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, and keeps any active search filter.
        updateContactsList();
    }

    @Override
    protected void initUi() {
        super.initUi();
        recyclerView = findViewById(R.id.recycler_all_contacts);
        emptyCard = findViewById(R.id.empty_card_all_contacts);

        initActionToolBar();
        initRecyclerContact();
    }

    private void initActionToolBar() {
        CustomToolbar customToolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        customToolbar.setTitle(R.string.others_contacts);
        customToolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });

        customToolbar.setSearchActive(true);
        customToolbar.getSearchView().setOnQueryTextListener(this);
    }

    private void initRecyclerContact() {
        adapterImportContactsList = new AdapterImportContactsList(this);

        LinearLayoutManager recyclerLayoutManager = new LinearLayoutManager(getApplicationContext());
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(recyclerView.getContext(),
                recyclerLayoutManager.getOrientation());

        recyclerView.setLayoutManager(recyclerLayoutManager);
        recyclerView.addItemDecoration(verticalDecoration);
        // A row tap and the add button callback onAddContactClick lead to the same save.
        RvItemClickSupport.addTo(recyclerView).setOnItemClickListener((recyclerView, position, v) -> {
            // Save contact on selected item
            saveContactFromOtherProject(position);
        });

        recyclerView.setAdapter(adapterImportContactsList);
    }

    private RealmQuery<ContactDetail> getContactsFromOtherProjects() {
        // Exclude contacts that already belong to the current site
        RealmQuery<ContactDetail> contactDetails = globalRealm.where(ContactDetail.class);
        // Each notEqualTo is joined with AND: a site holding contacts A and B yields uuid != A AND
        // uuid != B, while a site with no contacts leaves the query matching every ContactDetail.
        for (ContactDetail contactDetail : site.getContactDetails()) {
            contactDetails.notEqualTo("uuid", contactDetail.getUuid());
        }
        return contactDetails;
    }

    private void updateContactsList() {
        // A search result takes priority; otherwise the full candidate list is queried again, so
        // contacts linked meanwhile drop out.
        if (filteredContactList != null) {
            updateRecyclerVisibility(filteredContactList);

            adapterImportContactsList.setAllList(filteredContactList);
        } else {
            contactDetails = getContactsFromOtherProjects().findAll();
            updateRecyclerVisibility(contactDetails);

            adapterImportContactsList.setAllList(contactDetails);
        }
    }

    /**
     * Null or empty shows the card and hides the list while keeping its space.
     */
    private void updateRecyclerVisibility(List<ContactDetail> currentContactlist) {
        if (CommonExtensionsKt.isNullOrEmpty(currentContactlist)) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onAddContactClick(int position) {
        saveContactFromOtherProject(position);
    }

    private void saveContactFromOtherProject(int position) {
        // Looked up in the same list the adapter last received from updateContactsList, so
        // positions stay in step with what is shown.
        ContactDetail contactDetail = filteredContactList == null ? contactDetails.get(position) : filteredContactList.get(position);
        if (contactDetail != null) {

            // Unmanaged copies of every site are scanned, and each site that already holds a
            // contact with this uuid is added to the contact's own sites.
            RealmResults<Site> allSites = globalRealm.where(Site.class).findAll();
            List<Site> allSitesR = globalRealm.copyFromRealm(allSites);

            List<Site> siteList = new ArrayList<>(contactDetail.getSites());

            for (Site site : allSitesR) {
                for (ContactDetail existContactDetail : site.getContactDetails()) {
                    if (contactDetail.getUuid().equals(existContactDetail.getUuid()) && !siteList.contains(site)) {
                        siteList.add(site);
                        break;
                    }
                }
            }

            // All writes to the contact and the site happen in this one transaction.
            globalRealm.beginTransaction();

            contactDetail.setUploaded(false);
            contactDetail.setUpdatedAt(new Date());

            RealmList<Site> sites = contactDetail.getSites();
            if (!CommonExtensionsKt.isNullOrEmpty(sites)) {
                siteList.addAll(sites);
            }

            // Duplicates are removed using Site equality; a list with one entry or none cannot
            // hold any.
            if (siteList.size() > 1) {
                siteList = CollectionsKt.toMutableList(CollectionsKt.distinct(siteList));
            }

            // Site links are rewritten only when the current site is missing, while insertOrUpdate
            // always runs so the cleared upload flag and the new date are stored.
            if (!siteList.contains(this.site)) {
                siteList.add(this.site);
                contactDetail.updateSites(siteList, globalRealm);
            }
            globalRealm.insertOrUpdate(contactDetail);

            // The link is also added from the site side, and the site is marked as not uploaded
            // and given a new update date.
            if (!this.site.getContactDetails().contains(contactDetail)) {
                this.site.getContactDetails().add(contactDetail);
                this.site.setUploaded(false);
                this.site.setUpdatedAt(new Date());

                globalRealm.insertOrUpdate(this.site);
            }

            globalRealm.commitTransaction();
            // The screen closes after a single import.
            finish();
        }
    }

    @Override
    public boolean onQueryTextSubmit(String s) {
        // Nothing is done on submit, because filtering already happens on every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String s) {
        // The six fields are matched case-insensitively by substring and ORed inside a group, so
        // the group is ANDed with the exclusions: typing "plan" matches a companyName of "Planning
        // Ltd" only if that contact is not already on the site.
        if (!TextUtils.isEmpty(s)) {
            RealmQuery<ContactDetail> query = getContactsFromOtherProjects();
            filteredContactList = query.beginGroup()
                    .contains("name", s, Case.INSENSITIVE).or()
                    .contains("email", s, Case.INSENSITIVE).or()
                    .contains("secondaryType", s, Case.INSENSITIVE).or()
                    .contains("cellphoneNumber", s, Case.INSENSITIVE).or()
                    .contains("contactDetailType", s, Case.INSENSITIVE).or()
                    .contains("companyName", s, Case.INSENSITIVE)
                    .endGroup()
                    .findAll();
        } else {
            // Empty text clears the filter, so updateContactsList queries the full list again.
            filteredContactList = null;
        }
        updateContactsList();
        return false;
    }
}
