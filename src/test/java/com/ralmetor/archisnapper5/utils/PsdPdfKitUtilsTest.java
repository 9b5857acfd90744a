/*
 * Checks the intent that PsdPdfKitUtils builds for viewing a report. A three-page PDF written with
 * PDFBox into the app's private reports directory must open in PdfActivity with all its pages,
 * sharing on, ink editing off, search off and an empty title. A file holding HTML instead of PDF,
 * and a null Uri, must both yield no intent.
 */
package com.ralmetor.archisnapper5.utils;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.activity.PdfActivityConfiguration;
import com.pspdfkit.ui.PdfActivity;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** An online or signed report opens read-only in the SDK's own viewer. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PsdPdfKitUtilsTest {
    /**
     * Robolectric's application context, so each test writes its files under private app
     * directories rather than real storage.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void downloadedReportOpensReadOnlyWithShare() throws Exception {
        // The file is written before the intent is built, so the helper reads a PDF that exists;
        // three pages make the page-count check tell a real parse from an empty document.
        File report = new File(context.getDir("reports", Context.MODE_PRIVATE), "visit-1.pdf");
        try (PDDocument pdf = new PDDocument()) {
            for (int i = 0; i < 3; i++) pdf.addPage(new PDPage());
            pdf.save(report);
        }

        Intent intent = PsdPdfKitUtils.getViewOnlinePdfFromURIIntent(context, Uri.fromFile(report));
        // setup() drives the activity through create, start and resume, so the document is loaded
        // by the time it is read.
        PdfActivity viewer = Robolectric.buildActivity(PdfActivity.class, intent).setup().get();

        assertEquals(3, viewer.getDocument().getPageCount());
        PdfActivityConfiguration configuration = viewer.getConfiguration();
        assertTrue(configuration.isShareEnabled());
        // Ink annotations must not be editable, which keeps the viewer read-only for drawing.
        assertFalse(configuration.getConfiguration().isAnnotationEditable(AnnotationType.INK));
        assertFalse(configuration.isSearchEnabled());
        // The title must be empty, not the file name visit-1.pdf.
        assertEquals("", viewer.getTitle().toString());
    }

    @Test
    public void fileThatIsNoPdfGivesNoIntent() throws Exception {
        // The name ends in .pdf but the bytes are an HTML error page, so the check must rest on
        // content and not on the extension.
        File junk = new File(context.getCacheDir(), "error.pdf");
        try (FileOutputStream out = new FileOutputStream(junk)) {
            out.write("<html>Server error</html>".getBytes("UTF-8"));
        }
        assertNull(PsdPdfKitUtils.getViewOnlinePdfFromURIIntent(context, Uri.fromFile(junk)));
        // A null Uri must also give null rather than throw.
        assertNull(PsdPdfKitUtils.getViewOnlinePdfFromURIIntent(context, null));
    }
}
