/*
 * Lets the user pick one Checklist from all those stored in the default Realm, then opens
 * ReportEditActivity with the launching intent's site uuid and the chosen checklist id, and closes
 * itself. onCreate sets the layout, finds the views and sets up the toolbar, then fills the list;
 * initRecycler depends on the views that createUI found. When exactly one checklist is stored, the
 * choice is made at once and no list is built.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterChecklistsList;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import kotlin.Unit;

@Deprecated
public class ChecklistChooserActivity extends AppCompatActivity {

    private RecyclerView recyclerView;
    private FrameLayout emptyCard;
    private AdapterChecklistsList adapterChecklistsList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_checklists);

        createUI();
        initActionToolBar();
        initRecycler();
    }

    private void createUI() {
        // View IDs come from the com.ralmetor.safetysnapper5 R class, while the layout comes from
        // this package's R.
        recyclerView = (RecyclerView) findViewById(com.ralmetor.safetysnapper5.R.id.recycler_checklists);
        emptyCard = (FrameLayout) findViewById(com.ralmetor.safetysnapper5.R.id.empty_checklists_card_view);
    }

    private void initActionToolBar() {
        CustomToolbar toolbar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar);
        toolbar.setTitle(R.string.text_title_checklists);
        // setBackButton takes a Kotlin function returning Unit, so the Java lambda must return
        // Unit.INSTANCE.
        toolbar.setBackButton(() -> {
            onBackPressed();
            return Unit.INSTANCE;
        });
    }

    private void initRecycler() {
        Realm realm = Realm.getDefaultInstance();
        RealmResults<Checklist> checklistRealmResults = realm.where(Checklist.class).findAll();

        // With a single checklist, createReport runs straight away. If it declines for lack of a
        // site uuid, this method still returns, and the list and empty card stay as the layout
        // sets them.
        if (!CommonExtensionsKt.isNullOrEmpty(checklistRealmResults) && checklistRealmResults.size() == 1) {
            createReport(checklistRealmResults.get(0));

            return;
        }

        // The adapter takes a RealmList, so the query results are copied into a new, unmanaged
        // one.
        RealmList<Checklist> realmList = new RealmList<>();
        realmList.addAll(checklistRealmResults);

        adapterChecklistsList = new AdapterChecklistsList(realmList, new AdapterChecklistsList.OnItemClickListener() {
            @Override
            public void onItemClick(Checklist item) {
                createReport(item);
            }
        });

        // A LinearLayoutManager built from a context alone is vertical. The divider copies its
        // orientation, so the lines fall between rows.
        LinearLayoutManager horizontalLayoutManagaer = new LinearLayoutManager(getApplicationContext());

        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),
                horizontalLayoutManagaer.getOrientation());

        recyclerView.setAdapter(adapterChecklistsList);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.addItemDecoration(dividerItemDecoration);

        // INVISIBLE rather than GONE keeps the hidden view's space in the layout.
        if (realmList.size() == 0){
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        } else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void createReport(Checklist checklist){
        String siteUuid = getIntent().getStringExtra("site_uuid");

        // Nothing happens without a checklist or with a null or empty site uuid, and the screen
        // stays open; TextUtils.isEmpty covers both null and empty.
        if (checklist != null && !TextUtils.isEmpty(siteUuid)) {
            Intent i = new Intent(this, ReportEditActivity.class);
            i.putExtra("site_uuid", siteUuid);
            i.putExtra("checklist_id", checklist.getId());
            startActivity(i);
            // Finishing removes the chooser, so going back from the report skips it.
            finish();
        }
    }
}
