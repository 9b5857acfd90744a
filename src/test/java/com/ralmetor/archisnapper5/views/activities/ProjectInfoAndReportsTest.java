/*
 * Follows one project from the synced list. It opens the project's info screen, waits for it to
 * load, and checks the name, four tile counts and the maps link. It then opens the reports list
 * and runs three row actions on its single report. Each started intent is read with
 * ReportsTestSupport.next, or caught inside a LocalServer.await condition where the start comes
 * after a wait. The count helper reads the text_count view nested in a tile.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;
import com.ralmetor.archisnapper5.views.activities.signPdfReport.SignPdfReportActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** The project screen's tiles and map link, and the reports list's actions on an uploaded report. */
@RunWith(RobolectricTestRunner.class)
public class ProjectInfoAndReportsTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void projectTilesAndReportActions() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        ReportsTestSupport.row(list.findViewById(R.id.recycler), 1).performClick();
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, ReportsTestSupport.next(list)).setup().get();
        // Loading is over once the progress layout is no longer visible; before that, the counts
        // may not be filled in yet.
        LocalServer.await(() -> project.findViewById(R.id.progress_bar_layout).getVisibility() != android.view.View.VISIBLE);

        assertEquals("Riverside School", ((TextView) project.findViewById(R.id.project_info_name)).getText().toString());
        // Counts are shown as text, so they are compared as strings: 1 report, 2 contacts, 1 note
        // and 1 document.
        assertEquals("1", count(project, R.id.button_field_reports_sites));
        assertEquals("2", count(project, R.id.button_contacts_project));
        assertEquals("1", count(project, R.id.button_internal_notes_project_info));
        assertEquals("1", count(project, R.id.button_documents_project_info));
        project.findViewById(R.id.button_open_maps).performClick();
        Intent maps = ReportsTestSupport.next(project);
        assertEquals(Intent.ACTION_VIEW, maps.getAction());
        // The maps intent carries the project address in its data Uri, and only the street name is
        // checked.
        assertTrue(maps.getData().toString().contains("River Road"));

        project.findViewById(R.id.button_field_reports_sites).performClick();
        // The reports list is built from the intent that the tile started.
        Activity reports = Robolectric.buildActivity(ReportsListActivity.class, ReportsTestSupport.next(project)).setup().get();
        RecyclerView rows = reports.findViewById(R.id.reports_list_recycler_view);
        assertEquals(1, rows.getAdapter().getItemCount());

        // Each action begins with a new row tap, and getLatestDialog then returns the dialog that
        // tap opened.
        ReportsTestSupport.row(rows, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_clone_report).performClick();
        Intent[] clone = new Intent[1];
        // The intent is stored in the array from inside the condition, because
        // getNextStartedActivity removes it from the queue.
        LocalServer.await(() -> (clone[0] = shadowOf(reports).getNextStartedActivity()) != null);
        // Cloning passes the visit's uuid as a string, whereas signing below passes its numeric
        // id.
        assertEquals("visit-111", clone[0].getStringExtra("clone_report_by_id"));

        ReportsTestSupport.row(rows, 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_open).performClick();
        Intent[] open = new Intent[1];
        LocalServer.await(() -> (open[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(ReportEditActivity.class.getName(), open[0].getComponent().getClassName());
        assertEquals("visit-111", open[0].getStringExtra("visit_uuid"));

        ReportsTestSupport.row(rows, 0).performClick();
        Dialog actions = ShadowDialog.getLatestDialog();
        actions.findViewById(R.id.layout_sign_report).performClick();
        Intent[] sign = new Intent[1];
        LocalServer.await(() -> (sign[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(SignPdfReportActivity.class.getName(), sign[0].getComponent().getClassName());
        // Read as a long extra. The default 0 comes back if the extra is missing, so 111L shows it
        // was set.
        assertEquals(111L, sign[0].getLongExtra("visit_id", 0));
    }

    /**
     * Finds the tile, then its text_count child; this works for any tile id that holds such a
     * child.
     */
    private static String count(Activity project, int tile) {
        return ((TextView) project.findViewById(tile).findViewById(R.id.text_count)).getText().toString();
    }
}
