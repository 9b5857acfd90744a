/*
 * Drives the assignee screen and the note screens for the seeded site site-101 and its observation
 * ci-crack, then checks what each action leaves in Realm and, after a sync, on the local stub
 * server. Each test gets a fresh LocalServer from the rule, and setUp points the seeded account at
 * that server's URL before opening the default Realm used for the checks. The MiscScreens helpers
 * start activities, click views and idle the main looper; tap sends raw touch events to lists that
 * react to touches rather than clicks. The tests cover toggling and clearing assignees, writing,
 * editing and deleting notes, and a screen opened without its observation.
 */
package com.ralmetor.archisnapper5.views.activities;

import static com.ralmetor.archisnapper5.views.activities.MiscScreens.click;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.confirm;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.context;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.idle;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.row;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.start;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.Responsible;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SiteNote;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

/** An observation's assignees (opened from the report editor) and the site and observation notes. */
@RunWith(RobolectricTestRunner.class)
public class AssigneesAndNotesTest {

    /**
     * Gives each test its own stub server, whose URL the seeded account uses, so synced data can
     * be read back from local.server.db().
     */
    @Rule
    public LocalServer local = new LocalServer();

    private Realm realm;

    @Before
    public void setUp() {
        // Seeding comes before the Realm lookup so the default instance already holds site-101 and
        // ci-crack.
        MiscScreens.seedAccount(local.server.url());
        realm = Realm.getDefaultInstance();
    }

    /**
     * Queries the observation afresh on each call so assertions see the state after the latest
     * write; findFirst returns null if it is missing.
     */
    private ChecklistItem crack() {
        return realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst();
    }

    @Test
    public void toggleAnAssignee() {
        ResponsibleListActivity assignees = start(ResponsibleListActivity.class,
                new Intent(context(), ResponsibleListActivity.class)
                        .putExtra("site_uuid", "site-101").putExtra("checklist_item_uuid", "ci-crack"));
        RecyclerView list = assignees.findViewById(R.id.recycler_contacts_responsible_screen);

        // A first tap on row 0 assigns that contact: the observation gains one Responsible linked
        // to ci-crack and is marked not uploaded, so the next sync sends it.
        click(row(list, 0));
        assertEquals(1, crack().getResponsibles().size());
        assertEquals(1, realm.where(Responsible.class).equalTo("checklistItemUuid", "ci-crack").count());
        assertFalse(crack().isUploaded());

        // A second tap on the same row undoes the assignment, removing both the list entry and the
        // Responsible object.
        click(row(list, 0));
        assertEquals(0, crack().getResponsibles().size());
        assertEquals(0, realm.where(Responsible.class).equalTo("checklistItemUuid", "ci-crack").count());
    }

    @Test
    public void clearTheAssigneesThenSync() {
        Intent open = new Intent(context(), ResponsibleListActivity.class)
                .putExtra("site_uuid", "site-101").putExtra("checklist_item_uuid", "ci-crack");
        // Assigns the first contact, then syncs, so the server must hold exactly one responsible
        // before the clearing step.
        click(row(start(ResponsibleListActivity.class, open).findViewById(R.id.recycler_contacts_responsible_screen), 0));
        MiscScreens.sync();
        assertEquals(1, crackOnServer().path("responsibles").size());

        // On a fresh screen the toolbar button clears every assignee; the second sync must then
        // send an empty array rather than leave the old assignee on the server.
        click(start(ResponsibleListActivity.class, open), R.id.toolbar_button);
        assertEquals(0, crack().getResponsibles().size());
        MiscScreens.sync();
        assertEquals("[]", crackOnServer().path("responsibles").toString());
    }

    @Test
    public void assigneesWithoutAnObservationCloseTheScreen() {
        // Only create() is run, with no checklist_item_uuid extra; the screen must already be
        // finishing after that alone.
        ResponsibleListActivity assignees = Robolectric.buildActivity(ResponsibleListActivity.class,
                new Intent(context(), ResponsibleListActivity.class).putExtra("site_uuid", "site-101")).create().get();
        assertTrue(assignees.isFinishing());
    }

    private JsonNode crackOnServer() {
        // Walks the stub server's JSON through the first site and its first visit to the checklist
        // items; path() yields a missing node instead of null, so an absent branch just gives an
        // empty loop.
        for (JsonNode item : local.server.db().withArray("sites").path(0).path("visits").path(0).path("checklist_items")) {
            if (item.path("uuid").asText().equals("ci-crack")) return item;
        }
        // Fails the test when the item never reached the server.
        throw new AssertionError("no ci-crack on the server");
    }

    /** A tap on a standard text row (the screen listens to touches on its list). */
    private static void tap(RecyclerView list, int position) {
        // A row's left and top are relative to its parent list, so the computed centre is in the
        // list's coordinates, which is why the events go to the list.
        View target = row(list, position);
        float x = target.getLeft() + target.getWidth() / 2f;
        float y = target.getTop() + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        // The up event follows the down 50 ms later at the same point, so the pair reads as a
        // short tap; idle() then lets the resulting work run.
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void writeASiteNoteWithAStandardText() {
        InternalNotesListKActivity notes = MiscScreens.fromProjectScreen("site-101",
                R.id.button_internal_notes_project_info, InternalNotesListKActivity.class);
        click(notes, R.id.toolbar_button);
        // The toolbar button starts NoteKActivity; startNext builds that started activity so the
        // test can drive it.
        NoteKActivity note = startNext(notes, NoteKActivity.class);

        EditText text = note.findViewById(R.id.edit_text_description_new_note);
        text.setText("Gate code 1234");
        // Tapping the first standard text appends it after the typed text, joined by a space and a
        // new line, as the expected string shows.
        tap(note.findViewById(R.id.recycler_add_standard_text), 0);
        assertEquals("Gate code 1234 \nRepair before handover.", text.getText().toString());
        click(note, R.id.toolbar_button);

        // Saving must close the screen and store the text as the site's first note, not yet
        // uploaded.
        assertTrue(note.isFinishing());
        Site site = realm.where(Site.class).equalTo("uuid", "site-101").findFirst();
        SiteNote stored = site.getSiteNotesR().first();
        assertEquals("Gate code 1234 \nRepair before handover.", stored.getText());
        assertFalse(stored.isUploaded());
    }

    @Test
    public void theOlderNotesListInstallsItsToolbar() {
        InternalNotesListActivity notes = start(InternalNotesListActivity.class,
                new Intent(context(), InternalNotesListActivity.class).putExtra("site_uuid", "site-101"));
        // The older list must install its toolbar as the support action bar, or
        // getSupportActionBar would return null here.
        assertEquals("Internal notes", notes.getSupportActionBar().getTitle().toString());
    }

    @Test
    public void writeAnObservationNoteThenDeleteIt() {
        Intent open = new Intent(context(), InternalNotesListKActivity.class)
                .putExtra("site_uuid", "site-101").putExtra("checklist_item_uuid", "ci-crack");
        InternalNotesListKActivity notes = start(InternalNotesListKActivity.class, open);
        click(notes, R.id.toolbar_button);
        NoteKActivity note = startNext(notes, NoteKActivity.class);

        // The check's own remarks come before the templates.
        tap(note.findViewById(R.id.recycler_add_standard_text), 0);
        EditText text = note.findViewById(R.id.edit_text_description_new_note);
        // With an empty field the remark is still followed by a space and a new line, giving
        // "Cracks visible \n".
        assertEquals("Cracks visible \n", text.getText().toString());
        // Save is an action on the toolbar.
        click(note, R.id.button_save_internal_notes);

        ChecklistNote stored = crack().getChecklistNotes().first();
        assertEquals("Cracks visible \n", stored.getText());
        assertFalse(stored.isUploaded());
        // Adding a note must also mark the observation itself not uploaded.
        assertFalse(crack().isUploaded());

        notes = start(InternalNotesListKActivity.class, open);
        // Reopening the list shows the saved note in row 0; its delete button asks for
        // confirmation, which confirm() accepts.
        click(row(notes.findViewById(R.id.recycler_internal_notes), 0).findViewById(R.id.button_delete_note));
        confirm();
        assertEquals(0, crack().getChecklistNotes().size());
    }

    @Test
    public void editingAnObservationsFirstNoteKeepsItFirst() {
        // Two already uploaded notes, at positions 0 and 1, are linked to the observation before
        // the list opens.
        realm.executeTransaction(r -> {
            for (int i = 0; i < 2; i++) {
                ChecklistNote note = new ChecklistNote();
                note.setUuid("cn-" + i);
                note.setText("Note " + i);
                note.setPosition(i);
                note.setUploaded(true);
                note.setChecklistItem(crack());
                // copyToRealmOrUpdate returns the managed copy, which is what the observation's
                // note list must hold.
                crack().getChecklistNotes().add(r.copyToRealmOrUpdate(note));
            }
        });
        InternalNotesListKActivity notes = start(InternalNotesListKActivity.class, new Intent(context(), InternalNotesListKActivity.class)
                .putExtra("site_uuid", "site-101").putExtra("checklist_item_uuid", "ci-crack"));
        click(row(notes.findViewById(R.id.recycler_internal_notes), 0));
        NoteKActivity note = startNext(notes, NoteKActivity.class);
        ((EditText) note.findViewById(R.id.edit_text_description_new_note)).setText("Note 0, checked again");
        click(note, R.id.button_save_internal_notes);

        ChecklistNote edited = realm.where(ChecklistNote.class).equalTo("uuid", "cn-0").findFirst();
        assertEquals("Note 0, checked again", edited.getText());
        // Editing must keep the note at position 0 rather than move it.
        assertEquals(0, edited.getPosition());
    }
}
