/*
 * Lists notes either for a checklist item or for a site, depending on whether the intent carries
 * "checklist_item_uuid". onCreate loads both objects through a Realm held until onDestroy, then
 * builds the toolbar and an adapter for the matching mode; onResume fills the list, so it
 * refreshes whenever the user comes back. Tapping a note opens NoteKActivity with the site, note
 * and optional checklist item uuids, and so does the add menu item. Only checklist notes can be
 * deleted, after a confirmation dialog.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SiteNote;
import com.ralmetor.archisnapper5.views.adapters.AdapterNotesList;

import io.realm.Realm;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class InternalNotesListActivity extends AppCompatActivity {
    private Site site;
    private List<SiteNote> internalNotesList;
    private List<ChecklistNote> checkNotesList;
    private CardView emptyCard;
    private RecyclerView recyclerView;
    private AdapterNotesList adapterNotesList;
    private Toolbar actionBarToolBar;
    private String siteUuid;
    private String checkListItemUuid;
    /**
     * Null when the intent has no checklist item uuid or no item matches it.
     */
    private ChecklistItem mChecklistItem;
    private Realm realm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_internal_notes);

        createUI();
        siteUuid = getIntent().getStringExtra("site_uuid");
        checkListItemUuid = getIntent().getStringExtra("checklist_item_uuid");
        realm = Realm.getDefaultInstance();

        // The presence of this uuid selects checklist mode for the title, the adapter, the refresh
        // and the extras passed on.
        if (checkListItemUuid != null) {
            mChecklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checkListItemUuid).findFirst();
        }
        site = realm.where(Site.class).equalTo("uuid", siteUuid).findFirst();
        initActionToolBar();
        initRecyclerListNotes();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (realm != null) {
            realm.close();
        }
    }

    private void createUI() {
        actionBarToolBar = findViewById(com.ralmetor.safetysnapper5.R.id.toolbar_actionbar);
        recyclerView = (RecyclerView) findViewById(com.ralmetor.safetysnapper5.R.id.recycler_internal_notes);
        emptyCard = (CardView) findViewById(com.ralmetor.safetysnapper5.R.id.empty_internal_note_card_view);
    }

    private void initActionToolBar() {
        setSupportActionBar(actionBarToolBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            if (checkListItemUuid != null) {
                // In checklist mode the title is the item name followed by " : Description".
                getSupportActionBar().setTitle(mChecklistItem.getName() + " : Description");
            } else {
                getSupportActionBar().setTitle(R.string.text_title_internal_notes);
            }
        }
        actionBarToolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private void initRecyclerListNotes(){
        // In checklist mode only checklist-note taps and delete taps do anything, and in site mode
        // only internal-note taps do; the other callbacks are left empty. The trailing true flag
        // is passed only in checklist mode.
        if(checkListItemUuid != null) {
            checkNotesList = new ArrayList<>();
            adapterNotesList = new AdapterNotesList(checkNotesList,  new AdapterNotesList.NoteInteractionListener(){

                @Override
                public void onItemCheckNoteClickListener(String uuid) {
                    openActivity(NoteKActivity.class, siteUuid, uuid);
                }

                @Override
                public void onItemInternalNoteClick(String uuid) {

                }

                @Override
                public void onDeleteTappedListener(String uuid) {
                    showDeleteConfirmationDialog(uuid);
                }
            }, true);
            recyclerView.setAdapter(adapterNotesList);
        } else {
            internalNotesList = new ArrayList<>();
            adapterNotesList = new AdapterNotesList(internalNotesList,new AdapterNotesList.NoteInteractionListener() {
                @Override
                public void onItemCheckNoteClickListener(String uuid) {

                }

                @Override
                public void onItemInternalNoteClick(String uuid) {
                    openActivity(NoteKActivity.class,siteUuid,uuid);

                }
                @Override
                public void onDeleteTappedListener(String uuid) {

                }
            });
            recyclerView.setAdapter(adapterNotesList);
        }
        LinearLayoutManager linearlayoutManager = new LinearLayoutManager(this);
        DividerItemDecoration verticalDecoration = new DividerItemDecoration(this, linearlayoutManager.getOrientation());
        recyclerView.setLayoutManager(linearlayoutManager);
        recyclerView.addItemDecoration(verticalDecoration);
    }

    private void showDeleteConfirmationDialog(final String uuid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.this_will_delete_your_note_are_you_sure)
                .setPositiveButton(R.string.yes_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A separate default instance is opened just for this transaction and
                        // closed before the list is re-read.
                        Realm realm = Realm.getDefaultInstance();
                        realm.executeTransaction(new Realm.Transaction() {
                            @Override
                            public void execute(Realm realm) {
                                // The search is limited to this checklist item's notes, so a uuid
                                // that belongs to another item deletes nothing.
                                RealmResults<ChecklistNote> notesToDelete = mChecklistItem.getChecklistNotes().where().equalTo("uuid",uuid).findAll();
                                notesToDelete.deleteAllFromRealm();
                            }
                        });
                        realm.close();
                        updateNotesList();
                        dialog.dismiss();
                    }
                })
                .setNegativeButton(R.string.not_dont_delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, and this is where the list is first loaded,
        // since the adapter is built with an empty list.
        if (adapterNotesList != null && site != null) {
            updateNotesList();
        }
    }

    private void updateNotesList() {
        if (checkListItemUuid != null) {
            initCheckListItemNotesList();
        } else {
            initInternalNotesList();
        }
    }

    private void initInternalNotesList() {
        internalNotesList = new ArrayList<>();
        if(site != null) {
            // If the site is missing, the list stays as a new empty list, so the empty card is
            // shown.
            internalNotesList = site.getSiteNotesR();
            adapterNotesList.setInternalList(internalNotesList);
        }
        if(internalNotesList.isEmpty()) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    private void initCheckListItemNotesList() {
        checkNotesList = new ArrayList<>();
        if(mChecklistItem != null) {
            // Notes are sorted by their "position" field in ascending order; a missing item leaves
            // the list empty and shows the card.
            checkNotesList = mChecklistItem.getChecklistNotes().sort("position");
        }
        if(checkNotesList.isEmpty()) {
            emptyCard.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }else {
            emptyCard.setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.VISIBLE);
        }
        adapterNotesList.setChecklistNotesList(checkNotesList);
    }

    /**
     * The checklist item uuid is added only in checklist mode, together with the site and note
     * uuids.
     */
    private void openActivity(Class activityOpen, String projectUuid, String noteUuid) {
        android.content.Intent intent = new android.content.Intent(this, activityOpen);
        if (checkListItemUuid != null) {
            intent.putExtra("checklist_item_uuid",checkListItemUuid);
        }
        intent.putExtra("site_uuid", projectUuid);
        intent.putExtra("note_uuid", noteUuid);
        startActivity(intent);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_internal_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.button_add_new_internal_notes:
               // Opens the note screen with AppConstants.getNewNoteUuid() in place of an existing
               // note's uuid.
               openActivity(NoteKActivity.class,siteUuid, AppConstants.getNewNoteUuid());
               return true;
            default:
                // Any other item is reported as not handled here.
                return false;
        }
    }
}
