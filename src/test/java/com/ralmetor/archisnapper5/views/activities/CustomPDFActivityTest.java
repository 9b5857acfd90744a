/*
 * Exercises CustomPDFActivity on a one-page 600 x 800 pt plan, written with PDFBox and stored as
 * document 7 of site-1, whose visit-1 holds observation item-1 marked at (0.25, 0.5). open goes
 * through showDocument, takes the intent it started, builds the activity with setup and idles the
 * main looper so the document and its markers are ready. tap maps page points to view pixels with
 * the fragment's transformation and sends a touch there. Marker fractions count y from the top
 * while page points count it from the bottom, so a point at y maps to a fraction of 1 − y / 800.
 */
package com.ralmetor.archisnapper5.views.activities;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Looper;
import android.os.ResultReceiver;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.drawerlayout.widget.DrawerLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Map;

import io.realm.Realm;
import io.realm.RealmList;

import static com.ralmetor.archisnapper5.views.activities.MiscScreens.click;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.clickInDialog;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.row;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.start;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.startNext;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Tests on a 600 x 800 pt plan with one observation marked at (0.25, 0.5). */
@RunWith(RobolectricTestRunner.class)
public class CustomPDFActivityTest {
    /**
     * Robolectric's application, used to write the plan file, start the viewer and grant
     * permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private Realm realm;
    private Document plan;

    @Before
    public void plan() throws Exception {
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage(new PDRectangle(600, 800)));
            pdf.save(new File(app.getDir("documents", Context.MODE_PRIVATE), "plan.pdf"));
        }
        // The plan's marker filters are statics, which a report editor test may have left set.
        CommonListActivity.filterAssigneeList.clear();
        CommonListActivity.filterSectionList.clear();
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // deleteAll empties Realm first, so objects from another test cannot add markers or
            // visits.
            r.deleteAll();
            Site site = new Site();
            site.setId(1);
            site.setUuid("site-1");
            Document document = new Document();
            document.setId(7);
            document.setFileName("plan.pdf");
            document.setUpdatedAt(new Date());
            document.setSite(site);
            site.setDocsR(new RealmList<>(document));
            Visit visit = new Visit();
            visit.setUuid("visit-1");
            visit.setSite(site);
            ChecklistItem item = new ChecklistItem();
            item.setUuid("item-1");
            item.setName("Crack");
            // Ties the observation to document 7, the plan that open shows, so its marker is drawn
            // on that page.
            item.setDocId(7);
            item.setMarkerX(0.25f);
            item.setMarkerY(0.5f);
            item.setVisit(visit);
            visit.setChecklistItems(new RealmList<>(item));
            r.copyToRealmOrUpdate(visit);
            // Both the visit and the document are copied, so item-1 and document 7 are stored.
            r.copyToRealmOrUpdate(document);
        });
        plan = realm.where(Document.class).equalTo("id", 7).findFirst();
        // The permissions are granted up front so no prompt interrupts the tests.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    private CustomPDFActivity open(ChecklistItem item, String visitUuid, boolean saveImage, ResultReceiver receiver, boolean viewMode) {
        // Overload for the common case where extra locations are off.
        return open(item, visitUuid, saveImage, receiver, viewMode, false);
    }

    private CustomPDFActivity open(ChecklistItem item, String visitUuid, boolean saveImage, ResultReceiver receiver, boolean viewMode,
                                   boolean multipleLocations) {
        CustomPDFActivity.showDocument(app, plan, item, visitUuid, saveImage, receiver, viewMode, multipleLocations);
        // showDocument only starts an intent; Robolectric records it, and the test builds the
        // activity from that intent.
        Intent intent = shadowOf(app).getNextStartedActivity();
        CustomPDFActivity activity = Robolectric.buildActivity(CustomPDFActivity.class, intent).setup().get();
        // Idling runs the work the activity posted, such as loading the document and drawing
        // markers, before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private void tap(CustomPDFActivity activity, float pdfX, float pdfY) {
        float[] point = {pdfX, pdfY};
        // mapPoints converts the point in place, so point then holds view pixels at the fragment's
        // current zoom and scroll.
        activity.getPdfFragment().getPdfToViewTransformation().mapPoints(point);
        View page = activity.getPdfFragment().getView();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, point[0], point[1], 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, point[0], point[1], 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static float[] centre(Annotation annotation) {
        // The bounding box is in page points, which is why the tests compare centres with values
        // like 150 and 400.
        RectF box = annotation.getBoundingBox();
        return new float[]{box.centerX(), box.centerY()};
    }

    @Test
    public void sitePlanOpensReadOnlyWithItsRealPages() throws Exception {
        // No item and no visit, with view mode on: the plan is shown only for reading.
        CustomPDFActivity activity = open(null, null, false, null, true);

        assertEquals(1, activity.getDocument().getPageCount());
        assertEquals(600f, activity.getDocument().getPageSize(0).width, 0.01f);
        assertEquals(800f, activity.getDocument().getPageSize(0).height, 0.01f);
        assertTrue(activity.getDocument().getAnnotationProvider().getAnnotations(0).isEmpty());
        // Read-only: no drawer, and Close and Share stand in the action bar.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.fakeToolbarButton).getVisibility());
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.pdf_drawer_layout)).getDrawerLockMode(Gravity.START));
        // FileProvider keeps its roots in a static map, which would still hold an earlier test's dirs.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // Share builds a content Uri for the plan file; only its last segment is checked, which
        // must be the file name.
        activity.findViewById(R.id.pdf_share).performClick();
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals("plan.pdf", ((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());
        // Close must finish the activity.
        activity.findViewById(R.id.pdf_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void visitPlanMarksItsObservationAndATapStartsANewOneThere() {
        CustomPDFActivity activity = open(null, "visit-1", false, null, false);

        List<Annotation> markers = activity.getDocument().getAnnotationProvider().getAnnotations(0);
        assertEquals(1, markers.size());
        assertEquals("item-1", markers.get(0).getName());
        // The marker at (0.25, 0.5) sits at 0.25 × 600 = 150 and 0.5 × 800 = 400 points.
        assertEquals(150f, centre(markers.get(0))[0], 0.5f);
        assertEquals(400f, centre(markers.get(0))[1], 0.5f);

        // A tap on empty paper at (450, 200) starts a new observation there: x is 450 / 600 = 0.75
        // and y is 1 − 200 / 800 = 0.75, along with the plan's document id 7.
        tap(activity, 450, 200);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RemarkEditActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0.75f, next.getFloatExtra("marker_x", -1), 0.001f);
        assertEquals(0.75f, next.getFloatExtra("marker_y", -1), 0.001f);
        assertEquals(7, next.getIntExtra("marker_doc_id", -1));

        // A tap on the existing marker opens its dialog instead of starting a new observation.
        tap(activity, 150, 400);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.button_reset));
    }

    @Test
    public void deletingANewObservationFromThePlanLeavesItsVisitToBeSynced() {
        CustomPDFActivity activity = open(null, "visit-1", false, null, false);
        // Tapping the marker opens its dialog; the two dialog clicks that follow must remove
        // item-1 from visit-1.
        tap(activity, 150, 400);
        clickInDialog(R.id.button_duplicate);
        clickInDialog(R.id.btn_first);

        Visit visit = realm.where(Visit.class).equalTo("uuid", "visit-1").findFirst();
        assertEquals(0, visit.getChecklistItems().size());
        // The visit is left not uploaded so the removal is sent at the next sync.
        assertFalse(visit.isUploaded());
    }

    @Test
    public void aTapMovesTheObservationsMarkerAndItStaysThereOnReopening() {
        ChecklistItem item = realm.where(ChecklistItem.class).equalTo("uuid", "item-1").findFirst();
        // With an item given, a tap moves its marker: (300, 600) gives x 300 / 600 = 0.5 and y 1 −
        // 600 / 800 = 0.25.
        tap(open(item, null, false, null, false), 300, 600);

        assertEquals(0.5f, item.getMarkerX(), 0.001f);
        assertEquals(0.25f, item.getMarkerY(), 0.001f);
        // Reopening reads the stored fractions back, so the marker is drawn at (300, 600) again.
        CustomPDFActivity reopened = open(item, null, false, null, false);
        float[] centre = centre(reopened.getDocument().getAnnotationProvider().getAnnotations(0).get(0));
        assertEquals(300f, centre[0], 0.5f);
        assertEquals(600f, centre[1], 0.5f);
    }

    @Test
    public void aTapAddsAnExtraLocationMarkedBesideTheObservation() {
        ChecklistItem item = realm.where(ChecklistItem.class).equalTo("uuid", "item-1").findFirst();
        // With multipleLocations on, the tap adds a location instead of moving the marker; (450,
        // 600) gives 0.75 and 0.25.
        CustomPDFActivity activity = open(item, null, false, null, false, true);
        tap(activity, 450, 600);

        assertEquals(1, item.getChecklistLocations().size());
        assertEquals(0.75f, item.getChecklistLocations().get(0).getMarkerX(), 0.001f);
        assertEquals(0.25f, item.getChecklistLocations().get(0).getMarkerY(), 0.001f);
        List<Annotation> markers = activity.getDocument().getAnnotationProvider().getAnnotations(0);
        assertEquals(2, markers.size());
        // The new marker comes second and is named with the location's uuid.
        assertEquals(item.getChecklistLocations().get(0).getUuid(), markers.get(1).getName());
        assertEquals(450f, centre(markers.get(1))[0], 0.5f);
    }

    @Test
    public void drawingOnThePlanIsStoredAsAPictureOfTheObservation() {
        // Starts from the observation's pictures list and goes through the draw-on-PDF choice and
        // the document picker, so CustomPDFActivity receives the intent the app builds on that
        // path.
        InternalPicturesListActivity pictures = start(InternalPicturesListActivity.class, new Intent(app, InternalPicturesListActivity.class)
                .putExtra("site_uuid", "site-1").putExtra("checklist_item_uuid", "item-1"));
        click(pictures, R.id.toolbar_button);
        clickInDialog(R.id.button_draw_on_pdf_dialog_new_photo);
        DocumentListKActivity documents = startNext(pictures, DocumentListKActivity.class);
        click(row(documents.findViewById(R.id.recycler_documents), 0).findViewById(R.id.button_select_document));
        CustomPDFActivity activity = startNext(documents, CustomPDFActivity.class);

        // Drawing is on at once: a stroke becomes ink, and Save as picture sends the page back to the observation.
        float[] stroke = {100, 600, 300, 500};
        // Both ends of the stroke are mapped in one call, as two (x, y) pairs.
        activity.getPdfFragment().getPdfToViewTransformation().mapPoints(stroke);
        View page = activity.getPdfFragment().getView();
        long t = SystemClock.uptimeMillis();
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, stroke[0], stroke[1], 0));
        // Down at one end and up at the other 10 ms later, with no move events between, must still
        // leave an ink annotation last on the page.
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, stroke[2], stroke[3], 0));
        List<Annotation> drawn = activity.getDocument().getAnnotationProvider().getAnnotations(0);
        assertEquals(AnnotationType.INK, drawn.get(drawn.size() - 1).getType());
        activity.findViewById(R.id.pdf_save_as_bitmap).performClick();
        // Advances the looper by 200 ms of clock time so the work posted by Save as picture runs
        // before the checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));

        ChecklistItem item = realm.where(ChecklistItem.class).equalTo("uuid", "item-1").findFirst();
        assertEquals(1, item.getChecklistPictures().size());
        // The picture must exist as a file on disk, and the activity must then close.
        assertTrue(item.getChecklistPictures().first().getFile().exists());
        assertTrue(activity.isFinishing());
    }
}
