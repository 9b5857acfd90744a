/*
 * Edits the report visit-111 in the report editor, checks the results in Realm, then syncs that
 * one project and waits for the server to hold the new status. In one editor session it sets the
 * report's status text, taps Carl Contractor among the people, duplicates Paint complete from its
 * more menu and deletes Crack in the east wall after confirming. The delete is checked both as the
 * item leaving Realm and as a ChecklistItemToDelete record under the server id 121.
 * serverVisitStatus reads the status back from the server's JSON.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.db.models.ChecklistItemToDelete;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/**
 * The report editor on an existing report: status text, people present, duplicate and delete an
 * observation; then the project screen's single-project sync sends the report.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEditorActionsTest {

    /**
     * JUnit rule field; its setup and teardown run around the test.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void statusPeopleDuplicateAndDelete() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);

        ((EditText) ReportsTestSupport.row(rows, 0).findViewById(R.id.project_edit_text)).setText("Closed after repairs");
        // Tapping a person's row links them to the visit, checked below as one VisitContactDetail
        // for visit-111 and cd-carl.
        ReportsTestSupport.rowWithText(rows, "Carl Contractor").performClick();

        ReportsTestSupport.rowWithText(rows, "Paint complete").findViewById(R.id.more_button).performClick();
        // The more menu's duplicate adds a second Paint complete item to the same visit.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_duplicate).performClick();
        ReportsTestSupport.rowWithText(rows, "Crack in the east wall").findViewById(R.id.more_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.button_delete).performClick();
        // The delete asks for confirmation, and btn_first is the button that carries it out.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        // Leaves the editor before the Realm checks.
        editor.onBackPressed();

        try (Realm realm = Realm.getDefaultInstance()) {
            Visit visit = realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst();
            assertEquals("Closed after repairs", visit.getStatus());
            // The edits leave the visit marked as not uploaded.
            assertFalse(visit.isUploaded());
            assertEquals(1, realm.where(VisitContactDetail.class).equalTo("visitUuid", "visit-111").equalTo("contactDetailUuid", "cd-carl").count());
            // Two items named Paint complete: the original and its copy.
            assertEquals(2, visit.getChecklistItems().where().equalTo("name", "Paint complete").count());
            assertNull(realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst());
            // The deleted item is gone from Realm yet recorded by its server id 121 in
            // ChecklistItemToDelete.
            assertEquals(1, realm.where(ChecklistItemToDelete.class).equalTo("idFromServer", 121L).count());
        }

        // The project screen's own sync sends the edited report.
        ReportsTestSupport.row(list.findViewById(R.id.recycler), 1).performClick();
        // The project screen loads behind a progress overlay, so its sync button is tapped only
        // once the overlay is no longer visible.
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, ReportsTestSupport.next(list)).setup().get();
        LocalServer.await(() -> project.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE);
        project.findViewById(R.id.sync_button).performClick();
        // The project sync asks for confirmation first.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        // Passes once the server's status for visit-111 matches the text typed in the editor.
        LocalServer.await(() -> "Closed after repairs".equals(serverVisitStatus()));
    }

    /**
     * Returns null when visit-111 is absent from the server's data, and the equals in the await is
     * false for null, so polling goes on.
     */
    private String serverVisitStatus() {
        for (JsonNode site : local.server.db().path("sites")) {
            for (JsonNode visit : site.path("visits")) {
                if ("visit-111".equals(visit.path("uuid").asText())) return visit.path("status").asText();
            }
        }
        return null;
    }
}
