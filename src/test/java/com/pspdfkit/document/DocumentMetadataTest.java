/*
 * Checks the document metadata wrapper under Robolectric, built on a NativeDocument made with its
 * no-argument constructor. Values set in the info dictionary and in XMP read back through the
 * typed and generic getters and raise the dirty flag. A wrapper built with false throws on set.
 * PDF date strings convert to and from Calendar.
 */
package com.pspdfkit.document;

import android.app.Application;

import com.pspdfkit.framework.ch;
import com.pspdfkit.framework.jni.NativeDocument;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Calendar;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DocumentMetadataTest {

    @Test
    public void setValuesAreReadBackAndMarkDirty() {
        DocumentMetadata metadata = new DocumentMetadata(new ch(new NativeDocument()), true);
        // A fresh wrapper starts clean, so only the set calls below can make it dirty.
        assertFalse(metadata.isDirty());

        metadata.set(DocumentMetadata.PDF_METADATA_TITLE, new PdfValue("Site plan"));
        // A custom key accepts any PdfValue, here a one-element array, and getMetadata() returns
        // it under the same key.
        metadata.set("Project", new PdfValue(Collections.singletonList(new PdfValue("A-12"))));
        metadata.setInXmp(DocumentMetadata.XMP_DC_NAMESPACE, "title", null, "Plan");

        assertTrue(metadata.isDirty());
        assertEquals("Site plan", metadata.getTitle());
        // The constant and the literal key "Title" reach the same entry.
        assertEquals("Site plan", metadata.get("Title").getString());
        assertEquals("A-12", metadata.getMetadata().get("Project").getArray().get(0).getString());
        assertEquals("Plan", metadata.getFromXmp(DocumentMetadata.XMP_DC_NAMESPACE, "title").getString());
        // Setting null clears the entry, so getTitle() returns null afterwards.
        metadata.set(DocumentMetadata.PDF_METADATA_TITLE, null);
        assertNull(metadata.getTitle());
        try {
            // An empty array value is rejected with IllegalArgumentException; fail() runs only if
            // nothing is thrown.
            metadata.set(DocumentMetadata.PDF_METADATA_AUTHOR, new PdfValue(Collections.<PdfValue>emptyList()));
            fail();
        } catch (IllegalArgumentException expected) {
        }
    }

    @Test(expected = UnsupportedOperationException.class)
    public void readOnlyMetadataRefusesChanges() {
        new DocumentMetadata(new ch(new NativeDocument()), false).set("Title", new PdfValue("x"));
    }

    @Test
    public void pdfDatesRoundTrip() {
        Calendar calendar = Calendar.getInstance();
        // Milliseconds are zeroed because a PDF date string stops at seconds, and the round trip
        // is compared to the millisecond.
        calendar.set(2024, Calendar.MARCH, 5, 14, 30, 15);
        calendar.set(Calendar.MILLISECOND, 0);
        assertEquals(calendar.getTimeInMillis(),
                DocumentMetadata.pdfDateToDate(DocumentMetadata.dateToPdfDate(calendar)).getTimeInMillis());
        // A date with only year, month and day still parses; month 05 becomes Calendar.MAY, which
        // is 4 because Calendar months count from 0.
        assertEquals(Calendar.MAY, DocumentMetadata.pdfDateToDate("D:20230517").get(Calendar.MONTH));
        // Text that is not a PDF date gives null, not an exception.
        assertNull(DocumentMetadata.pdfDateToDate("yesterday"));
    }
}
