/*
 * Creates two reports for the first project in the synced list, then uploads one and deletes the
 * other from that project's reports list. Each screen is built from the intent the one before it
 * asked for, via ReportsTestSupport.next. The upload is checked against the visits the server
 * holds for site-102, and the delete against the adapter's count.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Two new reports of a project: one uploaded from the reports list, the other deleted there. */
@RunWith(RobolectricTestRunner.class)
public class LocalReportsTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void uploadOneReportAndDeleteTheOther() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        // Storage permissions are granted before any report is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Each round taps New report on row 0, starts from categories, opens the editor and leaves
        // it with Back, which leaves one local report per round.
        for (int i = 0; i < 2; i++) {
            ReportsTestSupport.row(list.findViewById(R.id.recycler), 0).findViewById(R.id.button_new_report).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.button_start_from_categories_dialog).performClick();
            Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.next(list)).setup().get().onBackPressed();
        }

        ReportsTestSupport.row(list.findViewById(R.id.recycler), 0).performClick();
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, ReportsTestSupport.next(list)).setup().get();
        project.findViewById(R.id.button_field_reports_sites).performClick();
        Activity reports = Robolectric.buildActivity(ReportsListActivity.class, ReportsTestSupport.next(project)).setup().get();
        RecyclerView rows = reports.findViewById(R.id.reports_list_recycler_view);
        // Two rounds gave two reports.
        assertEquals(2, rows.getAdapter().getItemCount());

        ReportsTestSupport.row(rows, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_upload).performClick();
        // The upload runs in the background, so the test waits until the server holds one visit
        // for site-102.
        LocalServer.await(() -> visitsOnServer() == 1);

        ReportsTestSupport.row(rows, 1).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_delete).performClick();
        // btn_first confirms the delete, and the adapter drops the row with no wait.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        assertEquals(1, rows.getAdapter().getItemCount());
    }

    /**
     * Counts the visits the server holds under site-102, and gives 0 when that site is absent.
     */
    private int visitsOnServer() {
        for (JsonNode site : local.server.db().path("sites")) {
            if (site.path("uuid").asText().equals("site-102")) return site.path("visits").size();
        }
        return 0;
    }
}
