/*
 * Drives the new-report dialog from the project list twice against the stub server and checks the
 * resulting visits in Realm. The first pass takes the checklist route: each started intent is
 * followed by building the next activity from it, and then the new visit's items are checked. The
 * second pass takes the clone route and checks that an item of the last report reappears. Two
 * static helpers read Realm directly: one finds the newest visit of site 101 that is not always
 * editable, the other lists a visit's item names in sorted order.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;

/** The new-report dialog: from a checklist (the only one is chosen by itself) and as a clone of the last report. */
@RunWith(RobolectricTestRunner.class)
public class NewReportDialogTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void reportFromChecklistAndCloneOfTheLast() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        ReportsTestSupport.row(list.findViewById(R.id.recycler), 1).findViewById(R.id.button_new_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_start_from_checklist_dialog).performClick();
        // The chooser is built from the intent the list started. Nothing is tapped in it, yet it
        // starts the editor, so with a single checklist it picks that one on its own.
        Activity chooser = Robolectric.buildActivity(ChecklistChooserKActivity.class, ReportsTestSupport.next(list)).setup().get();
        Intent fromChecklist = ReportsTestSupport.next(chooser);
        assertEquals(21, fromChecklist.getIntExtra("checklist_id", -1));
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, fromChecklist).setup().get();
        // itemNames sorts the names, so the order Realm returns does not matter: "Paint complete"
        // comes before "Plaster is even" because 'a' < 'l'.
        assertEquals(List.of("Paint complete", "Plaster is even"), itemNames(newestVisitUuid()));
        // Leaves the editor before the row's button is tapped a second time.
        editor.onBackPressed();

        ReportsTestSupport.row(list.findViewById(R.id.recycler), 1).findViewById(R.id.button_new_report).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_clone_last_report_dialog).performClick();
        Intent[] clone = new Intent[1];
        // getNextStartedActivity removes the intent from the shadow's queue, so the condition
        // keeps it in a one-slot array instead of asking twice; a lambda can only capture
        // effectively final locals.
        LocalServer.await(() -> (clone[0] = shadowOf(list).getNextStartedActivity()) != null);
        assertTrue(clone[0].getBooleanExtra("clone_last_report", false));
        Robolectric.buildActivity(ReportEditActivity.class, clone[0]).setup();
        // Checked with contains rather than equals, since the cloned visit may hold more items
        // than this one.
        assertTrue(itemNames(newestVisitUuid()).contains("Crack in the east wall"));
    }

    /**
     * Keeps the visit with the latest date, skipping any whose isAlwaysEditable is true. With
     * equal dates the first one found stays, because after is strict. With no match, newest stays
     * null and the getUuid call throws, failing the test.
     */
    private static String newestVisitUuid() {
        try (Realm realm = Realm.getDefaultInstance()) {
            Visit newest = null;
            for (Visit visit : realm.where(Visit.class).equalTo("siteId", 101).findAll()) {
                if (!visit.isAlwaysEditable() && (newest == null || visit.getDate().after(newest.getDate()))) newest = visit;
            }
            return newest.getUuid();
        }
    }

    /**
     * Names are copied into a plain list before try-with-resources closes the Realm, so they stay
     * readable afterwards. An unknown uuid makes findFirst return null, and the call on it throws.
     */
    private static List<String> itemNames(String visitUuid) {
        try (Realm realm = Realm.getDefaultInstance()) {
            List<String> names = new ArrayList<>();
            for (ChecklistItem item : realm.where(Visit.class).equalTo("uuid", visitUuid).findFirst().getChecklistItems()) {
                names.add(item.getName());
            }
            names.sort(String::compareTo);
            return names;
        }
    }
}
