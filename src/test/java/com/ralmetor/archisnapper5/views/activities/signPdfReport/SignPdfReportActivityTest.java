package com.ralmetor.archisnapper5.views.activities.signPdfReport;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.stubserver.StubServer;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotation;
import org.apache.pdfbox.pdmodel.interactive.annotation.PDAnnotationMarkup;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Job F: ink drawn on a downloaded report is saved into that file, which is then uploaded. */
@RunWith(RobolectricTestRunner.class)
public class SignPdfReportActivityTest {

    @Test
    public void inkDrawnOnTheReportIsSavedIntoTheFileAndUploaded() throws Exception {
        StubServer server = StubServer.start(0);
        String host = System.getProperty(StubServer.HOST_PROPERTY);
        System.setProperty(StubServer.HOST_PROPERTY, server.url());
        try {
            ManagerSharedPreferences.setToken("tok-inspector-7f3a");
            Application app = RuntimeEnvironment.getApplication();
            try (PDDocument pdf = new PDDocument()) {
                pdf.addPage(new PDPage());
                pdf.save(new File(app.getExternalFilesDir(null), "online_temp.pdf"));
            }
            Intent intent = SignPdfReportActivity.getStartIntent(app, "online_temp.pdf", 111L);
            SignPdfReportActivity activity = Robolectric.buildActivity(SignPdfReportActivity.class, intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
            assertEquals(View.INVISIBLE, activity.findViewById(R.id.fabStartEdit).getVisibility());

            float[] stroke = {100, 600, 200, 650, 300, 600};
            activity.getPdfFragment().getPdfToViewTransformation().mapPoints(stroke);
            View page = activity.getPdfFragment().getView();
            long t = SystemClock.uptimeMillis();
            int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
            for (int i = 0; i < 3; i++) {
                page.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, actions[i], stroke[2 * i], stroke[2 * i + 1], 0));
            }
            activity.findViewById(R.id.fabUpload).performClick();

            long end = System.currentTimeMillis() + 10_000;
            while (server.db().withArray("signed_reports").size() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            String url = server.db().withArray("signed_reports").get(0).path("url").asText();
            assertEquals(111, server.db().withArray("signed_reports").get(0).path("visit_id").asLong());
            try (PDDocument uploaded = PDDocument.load(server.file(url))) {
                PDAnnotation ink = uploaded.getPage(0).getAnnotations().get(0);
                assertEquals("Ink", ink.getSubtype());
                assertEquals(app.getString(R.string.flavoured_app_name), ((PDAnnotationMarkup) ink).getTitlePopup());
            }
        } finally {
            ManagerSharedPreferences.setToken(null);
            server.stop();
            if (host == null) System.clearProperty(StubServer.HOST_PROPERTY); else System.setProperty(StubServer.HOST_PROPERTY, host);
        }
    }
}
