/*
 * Syncs the project list, narrows it with the search view in two modes, and opens the one matching
 * project. The radio group chooses which field the query is matched against, and the test switches
 * to the city field between queries. After each submitted query the adapter holds exactly one row.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;

import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Project list: the full sync fills it, the search narrows it by field, a row opens the project. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void syncSearchAndOpenAProject() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        RecyclerView recycler = list.findViewById(R.id.recycler);

        SearchView search = list.findViewById(R.id.search_view);
        // Passing true submits the query, so the filter applies at once and the count can be read.
        search.setQuery("quay", true);
        assertEquals(1, recycler.getAdapter().getItemCount());
        ((RadioGroup) list.findViewById(R.id.radio_group)).check(R.id.rbCity);
        search.setQuery("springfield", true);
        assertEquals(1, recycler.getAdapter().getItemCount());
        TextView name = ReportsTestSupport.row(recycler, 0).findViewById(R.id.text_view_name_project);
        assertEquals("Riverside School", name.getText().toString());

        ReportsTestSupport.row(recycler, 0).performClick();
        android.content.Intent open = ReportsTestSupport.next(list);
        assertEquals(ProjectInfoKActivity.class.getName(), open.getComponent().getClassName());
        // The project screen is opened by site uuid, the same uuid the other tests use.
        assertEquals("site-101", open.getStringExtra("site_uuid"));
    }
}
