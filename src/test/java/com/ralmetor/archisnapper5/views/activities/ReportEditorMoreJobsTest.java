/*
 * Five tests of report jobs beyond plain editing. Each starts from a fresh login and sync and
 * reaches visit-111 either through the reports list or through the report editor. The reports
 * list's row dialog is opened three times on the same row, for the online PDF, the signed versions
 * and sending from the app. The editor's more menu shares and then resets an observation. The
 * camera test prepares external storage and FileProvider, places the device, writes the photo
 * where the camera intent points and checks its EXIF position. The weather tests tap the weather
 * button with and without a location and read the result through visitStatus.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.pspdfkit.ui.PdfActivity;
import com.pspdfkit.ui.PdfActivityIntentBuilder;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.text.PDFTextStripper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Map;

import io.realm.Realm;

/**
 * More report jobs: the reports list's view online, signed versions and send from the app; the
 * editor's observation reset and share; a visit photo from the camera with the location in its EXIF
 * and its sketch button; the weather of the device's location, and both with the location off.
 */
@RunWith(RobolectricTestRunner.class)
public class ReportEditorMoreJobsTest {

    /**
     * JUnit rule field; its setup and teardown run around each test method.
     */
    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void viewOnlineSignedVersionsAndSendFromApp() throws IOException {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        ReportsTestSupport.row(list.findViewById(R.id.recycler), 1).performClick();
        Activity project = Robolectric.buildActivity(ProjectInfoKActivity.class, ReportsTestSupport.next(list)).setup().get();
        // Waits for the project screen's progress overlay to go before tapping its field reports
        // button.
        LocalServer.await(() -> project.findViewById(R.id.progress_bar_layout).getVisibility() != View.VISIBLE);
        project.findViewById(R.id.button_field_reports_sites).performClick();
        Activity reports = Robolectric.buildActivity(ReportsListActivity.class, ReportsTestSupport.next(project)).setup().get();
        RecyclerView rows = reports.findViewById(R.id.reports_list_recycler_view);

        // View online: the server's report PDF is downloaded and opened in the PDF viewer.
        ReportsTestSupport.row(rows, 0).performClick();
        // View online starts the viewer only after the PDF is fetched, so the next intent is
        // awaited rather than read at once.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_view_online).performClick();
        Intent[] viewer = new Intent[1];
        // A one-slot array lets the lambda store the intent it polled, since a lambda cannot
        // assign a local variable.
        LocalServer.await(() -> (viewer[0] = shadowOf(reports).getNextStartedActivity()) != null);
        assertEquals(PdfActivity.class.getName(), viewer[0].getComponent().getClassName());
        // The viewer's URI names a local file, which PDFBox loads to check the report's text.
        Uri pdf = viewer[0].getParcelableExtra(PdfActivityIntentBuilder.EXTRA_URI);
        try (PDDocument report = PDDocument.load(new File(pdf.getPath()))) {
            assertTrue(new PDFTextStripper().getText(report).contains("Report: Inspection 1"));
        }

        ReportsTestSupport.row(rows, 0).performClick();
        // The same row's dialog again, now to open the signed versions.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_show_signed_version).performClick();
        Intent signed = ReportsTestSupport.next(reports);
        assertEquals(SignedReportListActivity.class.getName(), signed.getComponent().getClassName());
        // The default of 0 makes a missing extra fail against 111.
        assertEquals(111L, signed.getLongExtra("visit_id", 0));

        ReportsTestSupport.row(rows, 0).performClick();
        // Send from app gives a VIEW intent to the server's report_mailings page for visit 111,
        // with the auth token in the query.
        ShadowDialog.getLatestDialog().findViewById(R.id.layout_send_from_app).performClick();
        Intent send = ReportsTestSupport.next(reports);
        assertEquals(Intent.ACTION_VIEW, send.getAction());
        assertTrue(send.getDataString().startsWith(local.server.url() + "phone/visits/111/report_mailings/new?auth_token="));
    }

    @Test
    public void shareThenResetAnObservation() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);

        ReportsTestSupport.rowWithText(rows, "Crack in the east wall").findViewById(R.id.more_button).performClick();
        // The observation's send button builds a VIEW URL to send_observation carrying the item's
        // server id 121.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_send).performClick();
        Intent share = ReportsTestSupport.next(editor);
        assertEquals(Intent.ACTION_VIEW, share.getAction());
        assertTrue(share.getDataString().startsWith(local.server.url() + "phone/send_observation/121?auth_token="));

        ReportsTestSupport.rowWithText(rows, "Crack in the east wall").findViewById(R.id.more_button).performClick();
        // Reset asks for confirmation, given by btn_first.
        ShadowDialog.getLatestDialog().findViewById(R.id.button_reset).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        editor.onBackPressed();
        try (Realm realm = Realm.getDefaultInstance()) {
            // The reset leaves the visit marked as not uploaded.
            assertFalse(realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst().isUploaded());
            ChecklistItem crack = realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst();
            // The reset clears status, date and area, sets the document id to 0, empties pictures,
            // notes and responsibles and marks the item not uploaded, while the item itself stays
            // in Realm.
            assertNull(crack.getStatus());
            assertNull(crack.getDate());
            assertNull(crack.getAreaName());
            assertEquals(0, crack.getDocId());
            assertEquals(0, crack.getChecklistPictures().size());
            assertEquals(0, crack.getChecklistNotes().size());
            assertEquals(0, crack.getResponsibles().size());
            assertFalse(crack.isUploaded());
        }
    }

    @Test
    public void visitPhotoFromTheCameraThenItsSketchButton() throws Exception {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        // Storage and camera permissions here; locateAt below grants the location ones.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        // As in PicturesScreensTest: public DCIM inside the external storage root, and FileProvider's
        // static root cache cleared of an earlier test's dirs.
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        // The storage root becomes DCIM's parent, so the DCIM folder, and the photo file in it,
        // lie under the root.
        ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath());
        // The field is private and static: setAccessible opens it, and get(null) reads it with no
        // instance.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // A GPS fix at 50.80, -1.09, which the photo's EXIF is compared with below.
        ReportsTestSupport.locateAt(50.80, -1.09);
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);

        // The empty photo row's button_filter starts the camera.
        rowWith(rows, R.id.empty_photo_layout).findViewById(R.id.button_filter).performClick();
        // The condition is true at once; the call serves as a pause before the camera intent is
        // read.
        LocalServer.await(() -> true);
        Intent camera = ReportsTestSupport.next(editor);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output URI uses the app's FileProvider authority, which marks it as the file shared
        // with the camera.
        assertEquals(editor.getString(R.string.file_provider_authority), output.getAuthority());
        // The camera app writes its photo into the file the app shared with it.
        dcim.mkdirs();
        // Written under the name the app reads back once the camera returns.
        try (FileOutputStream jpeg = new FileOutputStream(new File(dcim, "xSnapperTempPhoto.jpg"))) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        }
        // RESULT_OK with no data: the photo sits in the shared file, not in the result intent.
        shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
        LocalServer.await(() -> true);
        // Several shots in a row: the camera opens again until the user backs out of it.
        shadowOf(editor).receiveResult(ReportsTestSupport.next(editor), Activity.RESULT_CANCELED, null);
        LocalServer.await(() -> true);

        String picturePath;
        try (Realm realm = Realm.getDefaultInstance()) {
            Visit visit = realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst();
            // The new photo is the visit's picture not yet uploaded, and its file must exist on
            // disk.
            VisitPicture picture = visit.getVisitPictures().where().equalTo("uploaded", false).findFirst();
            assertTrue(picture.getFile().exists());
            picturePath = picture.getFile().toString();
        }
        // getLatLong gives latitude then longitude; the 0.001 tolerance allows for EXIF storing
        // the position as rational degrees, minutes and seconds.
        double[] latLong = new ExifInterface(picturePath).getLatLong();
        assertEquals(50.80, latLong[0], 0.001);
        assertEquals(-1.09, latLong[1], 0.001);

        // The row holding the sketch button opens PictureActivity with the new picture's path.
        rowWith(rows, R.id.button_sketch).findViewById(R.id.button_sketch).performClick();
        Intent sketch = ReportsTestSupport.next(editor);
        assertEquals(PictureActivity.class.getName(), sketch.getComponent().getClassName());
        assertEquals(picturePath, sketch.getStringExtra("picture_path"));
    }

    @Test
    public void addWeatherOfTheNearestStation() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        ReportsTestSupport.locateAt(50.9, -1.4);
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        // The weather button takes no tap within a second of the last one, counted from clock time
        // 0, where Robolectric's clock starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        // The weather button sits in the editor's first row.
        ReportsTestSupport.row(editor.findViewById(R.id.report_recycler), 0).findViewById(R.id.weather_button).performClick();
        // The status starts as Open, and the wait ends once the weather request has changed it.
        LocalServer.await(() -> !"Open".equals(visitStatus()));
        // The weather line is appended to Open after a newline: description, temperature and wind
        // speed.
        assertEquals("Open\novercast clouds, 48.2 degrees, wind speed: 16.78 m/h", visitStatus());
    }

    @Test
    public void weatherAndPhotoWithTheLocationOff() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        // Location permissions are granted yet both the GPS and network providers are turned off,
        // so no fix can be had.
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        ReportEditActivity editor = Robolectric.buildActivity(ReportEditActivity.class, ReportsTestSupport.openFirstReport(list)).setup().get();
        RecyclerView rows = editor.findViewById(R.id.report_recycler);

        // The weather asks for GPS and offers the location settings.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ReportsTestSupport.row(rows, 0).findViewById(R.id.weather_button).performClick();
        LocalServer.await(() -> true);
        Dialog needGps = ShadowDialog.getLatestDialog();
        // The dialog's title asks for GPS, and its first button opens the system location
        // settings.
        assertEquals("Need enable GPS", ((TextView) needGps.findViewById(R.id.tv_title)).getText().toString());
        needGps.findViewById(R.id.btn_first).performClick();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ReportsTestSupport.next(editor).getAction());
        // The status is unchanged, as no weather was added without a location.
        assertEquals("Open", visitStatus());

        // The camera waits for the location settings, which the settings check opens.
        rowWith(rows, R.id.empty_photo_layout).findViewById(R.id.button_filter).performClick();
        LocalServer.await(() -> true);
        // After the pause the next started activity is the settings screen rather than
        // ACTION_IMAGE_CAPTURE.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, ReportsTestSupport.next(editor).getAction());
    }

    /**
     * Reads visit-111's status from a Realm instance that try-with-resources closes once the value
     * is returned. The visit must exist, since findFirst's result is used without a check.
     */
    private static String visitStatus() {
        try (Realm realm = Realm.getDefaultInstance()) {
            return realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst().getStatus();
        }
    }

    /** The editor's first row holding a view with this id. */
    private static View rowWith(RecyclerView rows, int id) {
        // Each row is laid out by row before its views are searched. When no row holds the id, an
        // AssertionError carrying the id fails the test.
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View row = ReportsTestSupport.row(rows, i);
            if (row.findViewById(id) != null) return row;
        }
        throw new AssertionError("no row with " + id);
    }
}
