/*
 * Edits one free-text note stored in Realm, attached either to a checklist item or to a site,
 * depending on which intent extras arrive. onCreate binds the views, then initRealmInfo reads the
 * extras, opens the Realm instance and either loads the note by uuid or builds a new one in
 * memory. setupRemarksList then fills a list of ready-made phrases, and tapping one appends it to
 * the text. The save menu item writes the text inside a transaction, links a new note to its
 * parent, and closes the screen. The Realm instance is held in a field from onCreate until
 * onDestroy.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.Check;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.RemarkTemplate;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SiteNote;
import com.ralmetor.archisnapper5.utils.extensions.AndroidExtensionsKt;
import com.ralmetor.archisnapper5.views.adapters.AdapterRemarksList;
import com.ralmetor.archisnapper5.views.adapters.RecyclerTouchListener;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmResults;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import timber.log.Timber;

@Deprecated
public class NoteActivity extends AppCompatActivity {


    /**
     * Presence of this extra picks the mode: non-null means checklist-item note, null means site
     * note, both on load and on save.
     */
    private String checkListItemUuid;
    /**
     * Either the stored note found by uuid or a new object built in memory; it only reaches the
     * database through insertOrUpdate in saveCheckListItemNote.
     */
    private ChecklistNote mChecklistNote;
    private Realm realm;
    private EditText editTextDescriptionNote;
    private String noteUuid;
    private SiteNote internalNotes;
    private RecyclerView recyclerAddStandardText;
    private AdapterRemarksList adapterRemarksList;
    private SiteNote siteNote;
    private String siteUuid;
    private Toolbar actionBarToolBar;
    /**
     * Phrases shown in the recycler, in the same order as the adapter rows, so a tapped position
     * indexes straight into this list.
     */
    private List<String> remarks;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_note);

        // Must run before initRealmInfo, which writes the loaded note's text into the EditText
        // that is looked up here.
        createUI();

        initActionToolBar();

        initRealmInfo();

        // Runs after initRealmInfo because it needs the open Realm and the checklist item uuid
        // read from the intent.
        setupRemarksList();

        listenerClickItem();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closes the instance opened in initRealmInfo; the check skips the call when onCreate
        // never reached that point or it is already closed.
        if (realm != null && !realm.isClosed()) {
            realm.close();
        }
    }

    /**
     * Builds the phrase list in two parts: first the remarks of the Check linked to the checklist
     * item, then every RemarkTemplate's content. A checklist item with two check remarks and three
     * templates gives five rows, check remarks first.
     */
    private void setupRemarksList() {
        remarks = new ArrayList<>();

        if (checkListItemUuid != null) {
            ChecklistItem checklistItem = realm
                    .where(ChecklistItem.class)
                    .equalTo("uuid", checkListItemUuid)
                    .findFirst();

            // A check id of zero or below means no linked Check, so only the templates are listed.
            if (checklistItem.getCheckId() > 0) {
                Check check = realm
                        .where(Check.class).equalTo(
                                "id", checklistItem.getCheckId())
                        .findFirst();

                if (check != null) {
                    if (check.getRemarks().size() > 0) {
                        RealmList<com.ralmetor.archisnapper5.data.models.Remark> remarksMain = check.getRemarks();
                        for (int i = 0; i < remarksMain.size(); i++) {
                            com.ralmetor.archisnapper5.data.models.Remark remark = remarksMain.get(i);
                            remarks.add(remark.getName());
                        }
                    }
                }
            }
        }


        RealmResults<RemarkTemplate> remarkTemplate = realm.where(RemarkTemplate.class).findAll();
        for (int i = 0; i < remarkTemplate.size(); i++) {
            RemarkTemplate remarkTemplateRealmModel = remarkTemplate.get(i);
            remarks.add(remarkTemplateRealmModel.getContent());
        }

        // The adapter is created here, so it exists before setList is called below.
        initRecyclerInternalNotes();

        // With no check remarks and no templates the adapter is left without a list.
        if (remarks.size() != 0) {
            adapterRemarksList.setList(remarks);
        }
    }

    private void listenerClickItem() {
        recyclerAddStandardText.addOnItemTouchListener(new RecyclerTouchListener(this, recyclerAddStandardText, new RecyclerTouchListener.ClickListener() {
            @Override
            public void onClick(View view, int position) {
                // Appends the tapped phrase on a new line. Tapping "A" on an empty field gives
                // "A\n"; tapping "B" next gives "A\n\nB", since the field is no longer empty.
                String currentText = String.valueOf(editTextDescriptionNote.getText());
                String newText = remarks.get(position);
                if (currentText.length() != 0) {
                    editTextDescriptionNote.setText(currentText + "\n" + newText);
                } else {
                    editTextDescriptionNote.setText(newText + "\n");
                }
            }

            @Override
            public void onLongClick(View view, int position) {
                // NO IMPLEMENTATION
            }
        }));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_save_notes, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The keyboard is hidden and the screen finished even when saveNote only shows its
        // nothing-to-save message.
        switch (item.getItemId()) {
            case R.id.button_save_internal_notes:
                saveNote();
                AndroidExtensionsKt.hideKeyboard(this, editTextDescriptionNote);
                finish();
                return true;

        }
        return false;
    }

    private void initActionToolBar() {

    }

    private void initRealmInfo() {
        // A note uuid equal to AppConstants.getNewNoteUuid() asks for a new note; any other value
        // is looked up as an existing one.
        noteUuid = getIntent().getStringExtra("note_uuid");
        siteUuid = getIntent().getStringExtra("site_uuid");
        checkListItemUuid = getIntent().getStringExtra("checklist_item_uuid");
        realm = Realm.getDefaultInstance();

        if (checkListItemUuid != null) {
            initDataCheckListItemNote();
        } else {
            initDataSiteNote();
        }
    }

    private void initDataCheckListItemNote() {
        // A new note gets a random uuid, its parent item and a creation date, but is not written
        // yet; if the checklist item cannot be found the method returns and the note stays without
        // a parent.
        if (noteUuid.equals(AppConstants.getNewNoteUuid())) {
            //is a new note
            mChecklistNote = new ChecklistNote();
            ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", checkListItemUuid).findFirst();

            if (checklistItem == null) {
                return;
            }

            mChecklistNote.setUuid(UUID.randomUUID().toString());
            mChecklistNote.setChecklistItem(checklistItem);
            mChecklistNote.setCreatedAt(new Date());

        } else {
            //is an existing note
            if (noteUuid == null) {
                return;
            }

            mChecklistNote = realm.where(ChecklistNote.class).equalTo("uuid", noteUuid).findFirst();

        }

        // Covers an existing uuid with no matching stored note; the text field then stays empty
        // and saving reports nothing to save.
        if (mChecklistNote == null) {
            return;
        }



        // set the text.
        editTextDescriptionNote.setText(mChecklistNote.getText());
    }

    private void initDataSiteNote() {
        // Same flow as initDataCheckListItemNote, but the parent is the Site found by the site
        // uuid, and its id is copied onto the note as well as the object link.
        if (noteUuid.equals(AppConstants.getNewNoteUuid())) {
            //is a new note
            siteNote = new SiteNote();
            Site site = realm.where(Site.class).equalTo("uuid", siteUuid).findFirst();

            if (site == null) {
                return;
            }

            siteNote.setUuid(UUID.randomUUID().toString());
            siteNote.setSite(site);
            siteNote.setSiteId(site.getId());
            siteNote.setCreatedAt(new Date());

        } else {
            //is an existing note
            if (noteUuid == null) {
                return;
            }

            siteNote = realm.where(SiteNote.class).equalTo("uuid", noteUuid).findFirst();

        }

        if (siteNote == null) {
            return;
        }

        // set the text.
        editTextDescriptionNote.setText(siteNote.getText());
    }

    private void createUI() {
        editTextDescriptionNote = findViewById(com.ralmetor.safetysnapper5.R.id.edit_text_description_new_note);
        recyclerAddStandardText = findViewById(com.ralmetor.safetysnapper5.R.id.recycler_add_standard_text);

        // Focus is requested at once, while the keyboard is shown after 400 ms through a Handler;
        // failures in either step are only logged, so the screen still opens.
        try {
            editTextDescriptionNote.requestFocus();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    try {
                        AndroidExtensionsKt.showKeyboard(getBaseContext(), editTextDescriptionNote);
                    } catch (Throwable t) {
                        timber.log.Timber.d("fatal -> 2: " + t.getMessage());
                    }
                }
            }, 400);

        } catch (Throwable e) {
            timber.log.Timber.d("fatal -> 1: " + e.getMessage());
        }

    }

    private void initRecyclerInternalNotes() {
        adapterRemarksList = new AdapterRemarksList();

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(this);

        // The divider follows the layout manager's orientation, which is vertical by default here.
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                mLayoutManager.getOrientation());

        recyclerAddStandardText.setAdapter(adapterRemarksList);
        recyclerAddStandardText.setLayoutManager(mLayoutManager);
        recyclerAddStandardText.addItemDecoration(dividerItemDecoration);
    }

    /**
     * Routes by the same uuid test as initRealmInfo, so the note saved is the one that was loaded.
     */
    private void saveNote() {
        if (checkListItemUuid != null) {
            saveCheckListItemNote();
        } else {
            saveSiteNote();
        }
    }

    private void saveCheckListItemNote() {
        // An empty text or a missing note saves nothing and only shows a centred short toast.
        if (mChecklistNote == null || editTextDescriptionNote.getText().length() == 0) {
            Toast noInternetToast = Toast.makeText(this, R.string.nothing_to_save, Toast.LENGTH_SHORT);
            noInternetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            noInternetToast.show();
            return;
        }

        // The transaction runs synchronously on this thread before onOptionsItemSelected calls
        // finish.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                mChecklistNote.setText(editTextDescriptionNote.getText().toString());
                mChecklistNote.setUploaded(false);
                mChecklistNote.setUpdatedAt(new Date());

                // The contains test keeps the note from being added twice to its item's list when
                // an existing note is saved again.
                ChecklistItem checkListItem = mChecklistNote.getChecklistItem();
                if (checkListItem != null && checkListItem.getChecklistNotes() != null) {

                    // The position is the list size before the add, so with three notes a new one
                    // gets 3. A note already in the list keeps its position.

                    if (!checkListItem.getChecklistNotes().contains(mChecklistNote)) {
                        mChecklistNote.setPosition(checkListItem.getChecklistNotes().size());
                        checkListItem.getChecklistNotes().add(mChecklistNote);
                        realm.insertOrUpdate(checkListItem);
                    }
                }

                // Written on every save, so edits to an existing note are stored even when the
                // parent list is not touched.
                realm.insertOrUpdate(mChecklistNote);
            }
        });
    }

    private void saveSiteNote() {
        // Same guard as for checklist notes: no note or empty text means no write.
        if (siteNote == null || editTextDescriptionNote.getText().length() == 0) {
            Toast noInternetToast = Toast.makeText(this, R.string.nothing_to_save, Toast.LENGTH_SHORT);
            noInternetToast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
            noInternetToast.show();
            return;
        }

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {

                siteNote.setText(editTextDescriptionNote.getText().toString());
                siteNote.setUploaded(false);
                siteNote.setUpdatedAt(new Date());

                // A new site note gets its Site in initDataSiteNote, and an existing one comes
                // from the database with its stored link.
                Site site = siteNote.getSite();

                // Only a note not yet in the site's list is appended, and only then is the site
                // written back; without the check each save would add it again.
                if (!site.getSiteNotesR().contains(siteNote)) {
                    site.getSiteNotesR().add(siteNote);
                    realm.insertOrUpdate(site);
                }
                realm.insertOrUpdate(siteNote);
            }
        });
    }
}
