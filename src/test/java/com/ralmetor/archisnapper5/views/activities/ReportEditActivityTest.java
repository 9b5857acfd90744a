/*
 * Follows a new report from the project list to the server: start a report from categories on the
 * first project, add an observation under Structure in the item editor, mark it OK in the report
 * editor, then run a full sync. Each screen is built by Robolectric from the intent the previous
 * screen started. The item editor's result intent is handed back to the report editor so its rows
 * show the new item. Local Realm state is checked before the sync, and the server's stored JSON
 * after it through serverItem.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * New report from categories, an observation created in the item editor from a category's "+",
 * its status set in the report editor, and the full sync that sends it to the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEditActivityTest {

    /**
     * JUnit rule field; its setup and teardown run around the test.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void newReportWithAnObservationReachesTheServer() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        // Only the storage permissions are granted, as this flow attaches no photos.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        RecyclerView projects = list.findViewById(R.id.recycler);
        // Row 0 is expected to be Harbour Office, whose new-report button opens the start dialog.
        View harbour = ReportsTestSupport.row(projects, 0);
        assertEquals("Harbour Office", ((TextView) harbour.findViewById(R.id.text_view_name_project)).getText().toString());
        harbour.findViewById(R.id.button_new_report).performClick();
        Dialog newReport = ShadowDialog.getLatestDialog();
        newReport.findViewById(R.id.button_start_from_categories_dialog).performClick();
        Intent toEditor = ReportsTestSupport.next(list);
        // The report editor is opened for the site whose uuid is site-102.
        assertEquals("site-102", toEditor.getStringExtra("site_uuid"));

        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, toEditor).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);
        View structure = ReportsTestSupport.rowWithText(rows, "Structure");
        structure.findViewById(R.id.button_add).performClick();
        Intent toItemEditor = ReportsTestSupport.next(editor);
        // Checks that the category's add button targets RemarkEditActivity before that activity is
        // built from the same intent.
        assertEquals(RemarkEditActivity.class.getName(), toItemEditor.getComponent().getClassName());

        Activity itemEditor = Robolectric.buildActivity(RemarkEditActivity.class, toItemEditor).setup().get();
        ((EditText) itemEditor.findViewById(R.id.edit_text_remark_name)).setText("Loose railing on the quay");
        itemEditor.findViewById(R.id.toolbar_button).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(itemEditor).getResultCode());
        Intent result = shadowOf(itemEditor).getResultIntent();
        String uuid = result.getStringExtra("checklist_item_uuid");
        // Gives the saved item's result to the report editor, as the return from the item editor
        // would, before its rows are searched for the new name.
        shadowOf(editor).receiveResult(toItemEditor, Activity.RESULT_OK, result);

        View item = ReportsTestSupport.rowWithText(rows, "Loose railing on the quay");
        // The new row's OK status cell sets the item's status, checked in Realm below.
        item.findViewById(R.id.cell_checklist_item_status_ok).performClick();
        try (Realm realm = Realm.getDefaultInstance()) {
            ChecklistItem stored = realm.where(ChecklistItem.class).equalTo("uuid", uuid).findFirst();
            assertNotNull(stored);
            assertEquals("Structure", stored.getCategoryName());
            assertEquals(ChecklistItem.OK, stored.getStatus());
            // The item is still not uploaded: the change stays local until the sync below.
            assertFalse(stored.isUploaded());
        }
        // Leaves the report editor before the sync is started from the project list.
        editor.onBackPressed();

        list.findViewById(R.id.sync_button).performClick();
        // The sync finishes later, so the test polls until the server's data holds an item with
        // this uuid.
        LocalServer.await(() -> serverItem(uuid) != null);
        JsonNode sent = serverItem(uuid);
        assertEquals("Loose railing on the quay", sent.path("name").asText());
        // On the server side the status reads as the string ok.
        assertEquals("ok", sent.path("status").asText());
        assertEquals("Structure", sent.path("category_name").asText());
    }

    /**
     * Walks the server's JSON from sites to visits to checklist_items and returns the node whose
     * uuid matches, or null when none does, which the await above polls for. Jackson's path on an
     * absent field gives a missing node that iterates as empty and reads as an empty string, so
     * absent arrays neither throw nor match.
     */
    private JsonNode serverItem(String uuid) {
        for (JsonNode site : local.server.db().path("sites")) {
            for (JsonNode visit : site.path("visits")) {
                for (JsonNode item : visit.path("checklist_items")) {
                    if (uuid.equals(item.path("uuid").asText())) return item;
                }
            }
        }
        return null;
    }
}
