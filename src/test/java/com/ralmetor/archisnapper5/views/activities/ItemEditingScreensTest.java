/*
 * Takes an existing observation through the report editor's screens, then places a new observation
 * on a plan, and finally checks a date picker brought back after recreation. The first test syncs,
 * opens the first report through ReportsTestSupport, and then builds each following screen by hand
 * from the intent the editor asked for. After each save it opens Realm in try-with-resources to
 * read what was written, and it checks SharedPrefs and a static list for the other choices. The
 * second test seeds Realm directly and recreates the item editor while its picker is open.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.SharedPrefs;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * An existing observation: its section chosen in SectionSelectActivity, its text changed in the item
 * editor; the assignee filter list; and a new observation placed on a plan taking the last section.
 */
@RunWith(RobolectricTestRunner.class)
public class ItemEditingScreensTest {

    /**
     * Serves the sync and the seeded account for both tests.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void sectionTextFilterAndPlanObservation() {
        // Starts the project list and syncs; the editor is then built from the intent that opening
        // the first report produced.
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        Intent open = ReportsTestSupport.openFirstReport(list);
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, open).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);

        View crack = ReportsTestSupport.rowWithText(rows, "Crack in the east wall");
        // Tapping the area cell asks for SectionSelectActivity; picking row 0 gives an OK result
        // and stores section 81 as the last one chosen for site-101.
        crack.findViewById(R.id.cell_checklist_item_area).performClick();
        Intent toSection = ReportsTestSupport.next(editor);
        Activity sections = Robolectric.buildActivity(SectionSelectActivity.class, toSection).setup().get();
        ReportsTestSupport.row(sections.findViewById(R.id.recycler), 0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(sections).getResultCode());
        assertEquals(81, SharedPrefs.INSTANCE.getLastSelectedSectionId(editor, "site-101"));

        // Tapping the item's text asks for RemarkEditActivity for the same item.
        ReportsTestSupport.rowWithText(rows, "Crack in the east wall").findViewById(R.id.checklist_item_text).performClick();
        Intent toItemEditor = ReportsTestSupport.next(editor);
        // A date picked, then Back: the item keeps its own date; a date picked, then Save: it takes that one
        Activity leftEditor = Robolectric.buildActivity(RemarkEditActivity.class, toItemEditor).setup().get();
        // Back after a picked date must not save, so the stored year stays 2024.
        pickDate(leftEditor, 2030);
        leftEditor.onBackPressed();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Date.getYear counts from 1900, so 1900 is added: a stored 124 reads as 2024.
            assertEquals(2024, 1900 + realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst().getDate().getYear());
        }
        // A fresh editor from the same intent; this time the picked 2031 is kept, because Save
        // follows.
        Activity itemEditor = Robolectric.buildActivity(RemarkEditActivity.class, toItemEditor).setup().get();
        pickDate(itemEditor, 2031);
        // The category spinner already shows the item's category, Structure, before any edit.
        assertEquals("Structure", ((Spinner) itemEditor.findViewById(R.id.spinner_remark_category)).getSelectedItem());
        ((EditText) itemEditor.findViewById(R.id.edit_text_remark_name)).setText("Crack in the east wall, 2 m");
        // Save writes the new name and date, keeps the area Ground floor and clears the uploaded
        // flag.
        itemEditor.findViewById(R.id.toolbar_button).performClick();
        try (Realm realm = Realm.getDefaultInstance()) {
            ChecklistItem crackItem = realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst();
            assertEquals("Crack in the east wall, 2 m", crackItem.getName());
            assertEquals("Ground floor", crackItem.getAreaName());
            assertEquals(2031, 1900 + crackItem.getDate().getYear());
            assertFalse(crackItem.isUploaded());
        }

        // The filter dialog appears as a result of this call and is then reached as the latest
        // dialog; its contact entry asks for CommonListActivity.
        editor.setObservationsFilterOnClickListener(null);
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_observations_filters_edit_contact).performClick();
        Activity assignees = Robolectric.buildActivity(CommonListActivity.class, ReportsTestSupport.next(editor)).setup().get();
        View anna = ReportsTestSupport.row(assignees.findViewById(R.id.recycler), 0);
        assertEquals("Anna Architect", ((TextView) anna.findViewById(R.id.tv_name)).getText().toString());
        // The chosen assignee lands in a static list, so the choice can still be read after the
        // screen is gone.
        anna.performClick();
        assertEquals("cd-anna", CommonListActivity.filterAssigneeList.get(0).getUuid());

        // With reuse turned on, a new plan observation takes the last chosen section, which is why
        // it ends up with Ground floor.
        SharedPrefs.INSTANCE.setReuseSectionFromPlan(editor, true);
        // A new observation on page 0 of document 91, with its marker at half the width (0.5) and
        // a quarter of the height (0.25).
        Intent fromPlan = new Intent(editor, RemarkEditActivity.class)
                .putExtra("visit_uuid", "visit-111").putExtra("REMARK_EDIT_FROM_PDF", true)
                .putExtra("NEW_OBSERVATION_FROM_PDF", true).putExtra("marker_page", 0)
                .putExtra("marker_x", 0.5f).putExtra("marker_y", 0.25f).putExtra("marker_doc_id", 91);
        Activity planItem = Robolectric.buildActivity(RemarkEditActivity.class, fromPlan).setup().get();
        ((EditText) planItem.findViewById(R.id.edit_text_remark_name)).setText("Socket missing");
        planItem.findViewById(R.id.toolbar_button).performClick();
        // The new item's uuid comes back only in the result intent, and it is the key for finding
        // the row in Realm.
        String uuid = shadowOf(planItem).getResultIntent().getStringExtra("checklist_item_uuid");
        try (Realm realm = Realm.getDefaultInstance()) {
            ChecklistItem socket = realm.where(ChecklistItem.class).equalTo("uuid", uuid).findFirst();
            assertEquals(91, socket.getDocId());
            // Floats are compared with a small tolerance.
            assertEquals(0.5f, socket.getMarkerX(), 0.0001f);
            assertEquals("Ground floor", socket.getAreaName());
            assertEquals("visit-111", socket.getVisit().getUuid());
        }
    }

    @Test
    public void aDatePickedInThePickerBroughtBackAfterRecreationDoesNotCrash() {
        MiscScreens.seedAccount(local.server.url());
        // Seeded rather than synced, since only visit-111 and ci-crack are needed.
        Intent open = new Intent(MiscScreens.context(), RemarkEditActivity.class)
                .putExtra("visit_uuid", "visit-111").putExtra("checklist_item_uuid", "ci-crack");
        ActivityController<RemarkEditActivity> itemEditor = Robolectric.buildActivity(RemarkEditActivity.class, open).setup();
        itemEditor.get().findViewById(R.id.text_remark_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // A rotation: the FragmentManager brings the open picker back by itself, without the editor's setView.
        itemEditor.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2031, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Passing means the picker closed and the editor kept running instead of finishing or
        // crashing.
        assertFalse(picker.isShowing());
        assertFalse(itemEditor.get().isFinishing());
    }

    /** Picks a day of {@code year} in the item editor's date picker. */
    private static void pickDate(Activity itemEditor, int year) {
        itemEditor.findViewById(R.id.text_remark_date).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(year, 0, 15);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
