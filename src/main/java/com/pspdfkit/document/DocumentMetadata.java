package com.pspdfkit.document;

import com.pspdfkit.framework.bb;
import com.pspdfkit.framework.ch;
import com.pspdfkit.framework.jni.NativeDateUtilities;
import com.pspdfkit.framework.jni.NativeDocumentMetadata;
import com.pspdfkit.framework.jni.NativeXMPMetadataRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Provides access to a document's meta data including specialized XMP metadata.
 *
 * XMP metadata can be retrieved by using the namespace
 * name (e.g. {@code http://purl.org/dc/elements/1.1/}) and key name (e.g. {@code title}).
 */
public final class DocumentMetadata {

    /** Dublin Core namespace. http://purl.org/dc/elements/1.1/ */
    public static final String XMP_DC_NAMESPACE = "http://purl.org/dc/elements/1.1/";

    /** Dublin Core (dc) metadata prefix. */
    public static final String XMP_DC_NAMESPACE_PREFIX = "dc";

    /** Adobe PDF namespace. http://ns.adobe.com/pdf/1.3/ */
    public static final String XMP_PDF_NAMESPACE = "http://ns.adobe.com/pdf/1.3/";

    /** Adobe PDF (pdf) metadata prefix. */
    public static final String XMP_PDF_NAMESPACE_PREFIX = "pdf";

    public static final String PDF_METADATA_TITLE = "Title";

    public static final String PDF_METADATA_AUTHOR = "Author";

    public static final String PDF_METADATA_SUBJECT = "Subject";

    public static final String PDF_METADATA_KEYWORDS = "Keywords";

    public static final String PDF_METADATA_CREATOR = "Creator";

    public static final String PDF_METADATA_PRODUCER = "Producer";

    /**
     * Dates are stored as PDF date strings; use pdfDateToDate and dateToPdfDate to convert them.
     */
    public static final String PDF_METADATA_CREATION_DATE = "CreationDate";

    public static final String PDF_METADATA_MODIFICATION_DATE = "ModDate";

    /** Standard metadata from the PDF document info dictionary */
    private static final List<String> STANDARD_METADATA_KEYS = Arrays.asList(
        PDF_METADATA_TITLE,
        PDF_METADATA_AUTHOR,
        PDF_METADATA_SUBJECT,
        PDF_METADATA_KEYWORDS,
        PDF_METADATA_CREATOR,
        PDF_METADATA_PRODUCER,
        PDF_METADATA_CREATION_DATE,
        PDF_METADATA_MODIFICATION_DATE
    );

    private final ch document;

    private final NativeDocumentMetadata nativeDocumentMetadata;

    private final boolean canEdit;
    /**
     * Guarded by this instance's monitor. Only the setters set it and only clearDirty resets it.
     */
    private boolean dirty = false;

    /**
     * Snapshot of the info dictionary taken in the constructor. The string getters read only this
     * map, and only set() keeps it in step. Values written through setInXmp are not reflected
     * here.
     */
    private Map<String, String> standardMetadata;


    /**
     * Will parse a PDF date string into a Java Calendar object or null.
     *
     * @param pdfDate A PDF date string
     * @return A calendar object. Or null if pdfDate is invalid.
     */
    public static Calendar pdfDateToDate(String pdfDate) {
        if (pdfDate == null) {
            return null;
        }
        // A null result means the string could not be parsed, and it is passed on to the caller as
        // null rather than as an exception.
        Date date = NativeDateUtilities.stringToPdfDate(pdfDate);
        if (date == null) {
            return null;
        }

        // The calendar takes the default time zone and locale; only the instant comes from the
        // parsed date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    /**
     * Will return a PDF date string from a Java Calendar Object.
     *
     * @param calendar The Java Calendar object
     * @return A PDF date string. Or null if the calendar is null.
     */
    public static String dateToPdfDate(Calendar calendar) {
        if (calendar == null) {
            return null;
        }

        // Only the calendar's instant is passed on; its own time zone setting is not handed to the
        // native formatter.
        return NativeDateUtilities.pdfDateToString(calendar.getTime());
    }

    /**
     * Construct a Document Metadata access helper.
     *
     * @param document The document
     * @param canEdit True if the document can be edited.
     */
    public DocumentMetadata(ch document, boolean canEdit) {
        this.document = document;

        nativeDocumentMetadata = NativeDocumentMetadata.create(document.p());
        // The native accessor and this map both come from the same document handle, so they start
        // out consistent.
        standardMetadata = document.p().getMetadata();

        // Fixed for the lifetime of this object; both setters throw UnsupportedOperationException
        // when it is false.
        this.canEdit = canEdit;
    }

    /**
     * Get the title entry.
     */
    public final String getTitle() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_TITLE);
    }

    /**
     * Get the author entry.
     */
    public final String getAuthor() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_AUTHOR);
    }

    /**
     * Get the subject entry.
     */
    public final String getSubject() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_SUBJECT);
    }

    /**
     * Get the keywords entry.
     */
    public final String getKeywords() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_KEYWORDS);
    }

    /**
     * Get the creator entry.
     */
    public final String getCreator() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_CREATOR);
    }

    /**
     * Get the Producer
     */
    public final String getProducer() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_PRODUCER);
    }

    /**
     * Get the creation date
     */
    public final String getCreationDate() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_CREATION_DATE);
    }

    /**
     * Get the last modified date
     */
    public final String getModificationDate() {
        return standardMetadata.get(DocumentMetadata.PDF_METADATA_MODIFICATION_DATE);
    }

    /**
     * Return a map of top level metadata keys to PdfValues
     */
    public final Map<String, PdfValue> getMetadata() {
        // Held for the whole loop so the keys and values are read as one consistent set with
        // respect to the synchronized setters.
        synchronized (this) {
            Map<String, PdfValue> map = new HashMap<>();
            for (String key : nativeDocumentMetadata.getTopLevelKeysFromPDF(0)) {
                map.put(key, bb.a(nativeDocumentMetadata.getFromPDF(key, 0)));
            }

            return map;
        }
    }


    /**
     * Returns true if any metadata values have been changed since the dirty state was last cleared.
     */
    public final boolean isDirty() {
        synchronized (this) {
            return dirty;
        }
    }

    /**
     * Clears the dirty state.
     */
    public final void clearDirty() {
        synchronized (this) {
            dirty = false;
        }
    }

    /**
     * Get a metadata value with a key at the top level. Note that nested objects
     * must be obtained through PdfValue's getDictionary, etc.
     *
     * @param key The identifying key of the metadata item, e.g. 'Creator'
     * @return The requested metadata
     */
    public final PdfValue get(String key) {
        return bb.a(nativeDocumentMetadata.getFromPDF(key, 0));
    }

    /**
     * Get a metadata value from the xmp section of the document. This does not get metadata from the top level document section. To get that, use {@link #get(String)}.
     *
     * @param namespace One of the namespaces in {@link DocumentMetadata}.
     * @param key       The key of the item, e.g. 'title'.
     * @return The requested metadata value object.
     */
    public final PdfValue getFromXmp(String namespace, String key) {
        final NativeXMPMetadataRecord nativeXMPMetadataRecord = nativeDocumentMetadata.getFromXMP(namespace, key, 0);
        if (nativeXMPMetadataRecord != null) {
            // If a record has both a single value and multiple values, the single value wins.
            if (nativeXMPMetadataRecord.getSingleValue() != null) {
                return new PdfValue(nativeXMPMetadataRecord.getSingleValue());
            } else if (nativeXMPMetadataRecord.getMultipleValues() != null) {
                // Each entry of a multi-valued record becomes a dictionary PdfValue whose values
                // are strings. For example, two entries give a list PdfValue holding two
                // dictionaries.
                ArrayList<HashMap<String, String>> multipleValuesHash = nativeXMPMetadataRecord.getMultipleValues();
                List<PdfValue> multipleValues = new ArrayList<>();
                for (HashMap<String, String> hash : multipleValuesHash) {
                    Map<String, PdfValue> pdfHash = new HashMap<>();
                    for (Map.Entry<String, String> entry : hash.entrySet()) {
                        pdfHash.put(entry.getKey(), new PdfValue(entry.getValue()));
                    }
                    multipleValues.add(new PdfValue(pdfHash));
                }
                return new PdfValue(multipleValues);
            }
        }

        // Reached when no record exists or when the record has neither kind of value, so callers
        // must handle null.
        return null;
    }

    /**
     * Sets a value in the XMP metadata of the document.
     *
     * @param namespace       One of the namespaces in {@link DocumentMetadata}.
     * @param key             The key of the item, e.g. 'title'.
     * @param valueStructType The structure type of the value.
     * @param value           The value to set.
     */
    public final void setInXmp(String namespace, String key, String valueStructType, String value) {
        // Checked before taking the lock: a read-only instance throws without touching native data
        // or the dirty flag.
        if (!canEdit) {
            throw new UnsupportedOperationException("Document metadata are read-only!");
        }

        synchronized (this) {
            nativeDocumentMetadata.setInXMP(namespace, new NativeXMPMetadataRecord(key, null), valueStructType, value, 0);
            dirty = true;
        }
    }

    /**
     * Sets a value in the PDF document info dictionary. Also updates the cached standard metadata
     * if the key is one of the predefined PDF metadata constants.
     * @param key The key of the item, e.g. the value in {@link #PDF_METADATA_TITLE}.
     * @param value The object to set. If you're trying to edit a standard value, this must be a string.
     */
    public final void set(String key, PdfValue value) {
        if (!canEdit) {
            throw new UnsupportedOperationException("Document metadata are read-only!");
        }

        synchronized (this) {
            if (STANDARD_METADATA_KEYS.contains(key) && value != null && value.getType() != PdfValue.PdfValueType.STRING) {
                throw new IllegalArgumentException("Predefined PDF values - e.g. author, creator, title, etc. - must be strings!");
            }

            // The native write happens before the cache update, so the cache is touched only
            // after the document already holds the new value.
            nativeDocumentMetadata.setInPDF(key, bb.a(value), 0);

            // Only the eight keys in STANDARD_METADATA_KEYS are mirrored in the cache. Any other
            // key reaches only the native dictionary and is read back through get() or
            // getMetadata().
            if (STANDARD_METADATA_KEYS.contains(key)) {
                // A null value drops the key from the cache, so the matching getter then returns
                // null.
                if (value == null) {
                    standardMetadata.remove(key);
                } else if (value.getType() == PdfValue.PdfValueType.STRING) {
                    standardMetadata.put(key, value.getString());
                } else {
                    throw new IllegalArgumentException("Predefined PDF values - e.g. author, creator, title, etc. - must be strings!");
                }
            }

            // Set for every key once the native write and any cache update have gone through. It
            // stays set until clearDirty is called.
            dirty = true;
        }
    }

}
