package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.StubServer;

import org.junit.rules.ExternalResource;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The app's start for the report-side tests: a stored login, the splash screen, then the project list. */
final class ReportsTestSupport {

    /** The server replacement on a free loopback port, with the app's hosts pointed at it for the test. */
    static class Server extends ExternalResource {
        StubServer server;
        private String previousHost;

        @Override
        protected void before() throws Throwable {
            server = StubServer.start(0);
            previousHost = System.setProperty(StubServer.HOST_PROPERTY, server.url());
        }

        @Override
        protected void after() {
            // Leaves nobody logged in, as the next test's start expects.
            User.logout();
            if (previousHost == null) System.clearProperty(StubServer.HOST_PROPERTY);
            else System.setProperty(StubServer.HOST_PROPERTY, previousHost);
            server.stop();
        }
    }

    /** Runs the main looper until {@code done} holds (the app's network and Realm work ends on it). */
    static void await(BooleanSupplier done) {
        long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(30);
        while (!done.getAsBoolean()) {
            if (System.nanoTime() > end) throw new AssertionError("timed out waiting for the app");
            shadowOf(android.os.Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    private ReportsTestSupport() {
    }

    /** Starts the app, logs the seed user in on the login screen and runs a full sync from the project list. */
    static ProjectListActivity startAndSync() {
        // The preference helpers and the Realm stand-in keep their state in statics, which outlive
        // one test's application: start each test logged out and with an empty database.
        User.logout();
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(Realm::deleteAll);
        }
        CommonListActivity.filterAssigneeList.clear();
        CommonListActivity.filterSectionList.clear();
        // The device's id, which the sync reports to the server (Robolectric's settings start without one).
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device");
        Activity splash = Robolectric.buildActivity(SplashScreenKActivity.class).setup().get();
        Intent toLogin = next(splash);
        assertEquals(LoginKActivity.class.getName(), toLogin.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(LoginKActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_email)).setText("inspector@example.com");
        ((EditText) login.findViewById(R.id.et_password)).setText("secret1");
        login.findViewById(R.id.button_login).performClick();
        Intent[] toList = new Intent[1];
        await(() -> (toList[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(ProjectListActivity.class.getName(), toList[0].getComponent().getClassName());

        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class, toList[0]).setup().get();
        await(() -> true);
        list.findViewById(R.id.sync_button).performClick();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        await(() -> recycler.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Opens the seed's uploaded report "visit-111" the way the reports list does; returns the editor's intent. */
    static Intent openFirstReport(ProjectListActivity list) {
        row(list.findViewById(R.id.recycler), 1).performClick();
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, next(list)).setup().get();
        await(() -> project.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE);
        project.findViewById(R.id.button_field_reports_sites).performClick();
        Activity reports = Robolectric.buildActivity(ReportsListActivity.class, next(project)).setup().get();
        row(reports.findViewById(R.id.reports_list_recycler_view), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_open).performClick();
        Intent[] opened = new Intent[1];
        await(() -> (opened[0] = shadowOf(reports).getNextStartedActivity()) != null);
        return opened[0];
    }

    /** The row of a report editor or list whose name or title reads {@code text}, laid out. */
    static View rowWithText(RecyclerView rows, String text) {
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = row(rows, i);
            for (int id : new int[]{R.id.text_title, R.id.checklist_item_text, R.id.text_name}) {
                android.widget.TextView view = row.findViewById(id);
                if (view != null && view.getText().toString().startsWith(text)) return row;
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** Lays a RecyclerView out so its rows exist, and returns row {@code position}. */
    static View row(RecyclerView recycler, int position) {
        recycler.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        recycler.layout(0, 0, 1080, 4000);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(position);
        assertNotNull("row " + position, holder);
        return holder.itemView;
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
