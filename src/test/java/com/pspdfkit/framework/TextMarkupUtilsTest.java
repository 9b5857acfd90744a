/*
 * Exercises two text markup helpers: merging new rectangles into a highlight, and finding a markup
 * annotation on a page by type, colour and overlap with a selection. The search test first writes
 * an empty one-page PDF with PDFBox into the cache directory. It then opens the file through the
 * document loader and adds a yellow highlight to page 0.
 */
package com.pspdfkit.framework;

import android.app.Application;
import android.graphics.RectF;
import android.net.Uri;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.HighlightAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.document.PdfDocumentLoader;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class TextMarkupUtilsTest {

    @Test
    public void mergeDropsContainedRectsAndKeepsPdfOrientation() {
        // The rect is in PDF orientation, top larger than bottom: x 10 to 100, y 40 to 50.
        HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(10, 50, 100, 40)));

        // The first new rect (x 20..60, y 42..48) lies inside the existing one and is dropped; the
        // second (x 10..80, y 20..30) lies outside and is appended.
        TextMarkupUtils.mergeRects(highlight, Arrays.asList(new RectF(20, 48, 60, 42), new RectF(10, 30, 80, 20)));

        // Both rects in the result still have top above bottom, so merging did not flip them to
        // screen orientation.
        assertEquals(Arrays.asList(new RectF(10, 50, 100, 40), new RectF(10, 30, 80, 20)), highlight.getRects());
    }

    @Test
    public void findsTheMarkupOfSameTypeAndColourUnderTheSelection() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "text.pdf");
        try (PDDocument pdf = new PDDocument()) {
            pdf.addPage(new PDPage());
            pdf.save(file);
        }
        PdfDocument document = PdfDocumentLoader.openDocument(RuntimeEnvironment.getApplication(), Uri.fromFile(file));
        HighlightAnnotation highlight = new HighlightAnnotation(0, Collections.singletonList(new RectF(10, 50, 100, 40)));
        highlight.setColor(0xffffff00);
        document.getAnnotationProvider().addAnnotationToPage(highlight);

        // The selection at x 90..120, y 44..45 overlaps the highlight's right part at x 90..100,
        // and type and colour match, so the same instance is returned.
        assertSame(highlight, TextMarkupUtils.findTextMarkup(document, 0, AnnotationType.HIGHLIGHT, 0xffffff00,
                Collections.singletonList(new RectF(90, 45, 120, 44))));
        // Same area but a different colour finds nothing.
        assertNull(TextMarkupUtils.findTextMarkup(document, 0, AnnotationType.HIGHLIGHT, 0xff00ff00,
                Collections.singletonList(new RectF(90, 45, 120, 44))));
        // The colour matches, but x 200..220 lies past the highlight's right edge at x 100.
        assertNull(TextMarkupUtils.findTextMarkup(document, 0, AnnotationType.HIGHLIGHT, 0xffffff00,
                Collections.singletonList(new RectF(200, 45, 220, 44))));
    }
}
