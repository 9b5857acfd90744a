package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import io.realm.Realm;

/** The app's start for the report-side tests: the splash screen, the login screen, then the project list. */
final class ReportsTestSupport {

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
        LocalServer.await(() -> (toList[0] = shadowOf(login).getNextStartedActivity()) != null);
        assertEquals(ProjectListActivity.class.getName(), toList[0].getComponent().getClassName());

        ProjectListActivity list = Robolectric.buildActivity(ProjectListActivity.class, toList[0]).setup().get();
        LocalServer.await(() -> true);
        list.findViewById(R.id.sync_button).performClick();
        RecyclerView recycler = list.findViewById(R.id.recycler);
        LocalServer.await(() -> recycler.getAdapter().getItemCount() == 2);
        return list;
    }

    /** Opens the seed's uploaded report "visit-111" the way the reports list does; returns the editor's intent. */
    static Intent openFirstReport(ProjectListActivity list) {
        row(list.findViewById(R.id.recycler), 1).performClick();
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, next(list)).setup().get();
        LocalServer.await(() -> project.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE);
        project.findViewById(R.id.button_field_reports_sites).performClick();
        Activity reports = Robolectric.buildActivity(ReportsListActivity.class, next(project)).setup().get();
        row(reports.findViewById(R.id.reports_list_recycler_view), 0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_open).performClick();
        Intent[] opened = new Intent[1];
        LocalServer.await(() -> (opened[0] = shadowOf(reports).getNextStartedActivity()) != null);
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

    /** The device's GPS on with a last known fix at this place (the app's location permissions granted). */
    static void locateAt(double latitude, double longitude) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
    }

    static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }
}
