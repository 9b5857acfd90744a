/*
 * Writes a blank one-page PDF into the app's external files directory and opens
 * SignPdfReportActivity on it for visit 111. It then draws two ink strokes, takes the second back
 * with Undo, uploads, and loads the uploaded file from the local server to check what was kept.
 * The draw helper turns page coordinates into view coordinates and plays a down, move, up gesture
 * on the page view. A token is set at the start and cleared in the finally block, so the stored
 * login does not reach other tests.
 */
package com.ralmetor.archisnapper5.views.activities.signPdfReport;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.stubserver.LocalServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Ink drawn on a downloaded report is saved into that file, which is then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SignPdfReportActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Each stroke is three x,y pairs in page coordinates. mapPoints rewrites the array in place to
     * view pixels, so the loop reads view positions. Pair 0 goes with DOWN, pair 1 with MOVE and
     * pair 2 with UP, at times t, t+10 and t+20 ms, all sharing one down time.
     */
    private static void draw(SignPdfReportActivity activity, float... stroke) {
        activity.getPdfFragment().getPdfToViewTransformation().mapPoints(stroke);
        View page = activity.getPdfFragment().getView();
        long t = SystemClock.uptimeMillis();
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], stroke[2 * i], stroke[2 * i + 1], 0));
        }
    }

    @Test
    public void inkDrawnOnTheReportIsSavedIntoTheFileAndUploaded() throws Exception {
        try {
            ManagerSharedPreferences.setToken("tok-inspector-7f3a");
            Application app = RuntimeEnvironment.getApplication();
            try (PDDocument pdf = new PDDocument()) {
                pdf.addPage(new PDPage());
                pdf.save(new File(app.getExternalFilesDir(null), "online_temp.pdf"));
            }
            Intent intent = SignPdfReportActivity.getStartIntent(app, "online_temp.pdf", 111L);
            SignPdfReportActivity activity = Robolectric.buildActivity(SignPdfReportActivity.class, intent).setup().get();
            // Runs 400 ms of main-looper time so the document is loaded before any stroke is
            // drawn.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.fabStartEdit).getVisibility());

            // A wrong second stroke is taken back with the creation toolbar's Undo (Redo puts it back) before uploading.
            draw(activity, 100, 600, 200, 650, 300, 600);
            // Page y grows upwards, so this second stroke (y 300 to 350) lies below the first (y
            // 600 to 650).
            draw(activity, 100, 300, 200, 350, 300, 300);
            View undo = activity.findViewById(R.id.pspdf__annotation_creation_toolbar_item_undo);
            undo.performClick();
            activity.findViewById(R.id.pspdf__annotation_creation_toolbar_item_redo).performClick();
            // Undo then Redo leaves both strokes on page 0; the second Undo below removes the
            // lower one again.
            assertEquals(2, activity.getDocument().getAnnotationProvider().getAnnotations(0).size());
            undo.performClick();
            activity.findViewById(R.id.fabUpload).performClick();

            LocalServer.await(activity::isFinishing);
            assertEquals(app.getString(R.string.report_uploaded), ShadowToast.getTextOfLatestToast());
            String url = local.server.db().withArray("signed_reports").get(0).path("url").asText();
            assertEquals(111, local.server.db().withArray("signed_reports").get(0).path("visit_id").asLong());
            try (PDDocument uploaded = PDDocument.load(local.server.file(url))) {
                List<PDAnnotation> annotations = uploaded.getPage(0).getAnnotations();
                assertEquals(1, annotations.size());
                assertEquals("Ink", annotations.get(0).getSubtype());
                // Over 500 shows the kept annotation is the upper stroke, not the undone one near
                // y 300.
                assertTrue(annotations.get(0).getRectangle().getLowerLeftY() > 500);
                assertEquals(app.getString(R.string.flavoured_app_name), ((PDAnnotationMarkup) annotations.get(0)).getTitlePopup());
            }
        } finally {
            ManagerSharedPreferences.setToken(null);
        }
    }
}
