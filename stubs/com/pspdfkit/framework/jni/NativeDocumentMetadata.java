// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/** Reads and writes a document's info dictionary and XMP records (the int argument is the document index). */
public final class NativeDocumentMetadata {
    private final NativeDocument document;

    private NativeDocumentMetadata(NativeDocument document) {
        this.document = document;
    }

    public static NativeDocumentMetadata create(NativeDocument document) {
        return new NativeDocumentMetadata(document);
    }

    public ArrayList<String> getTopLevelKeysFromPDF(int documentIndex) {
        return new ArrayList<>(document.info.keySet());
    }

    public NativeVariant getFromPDF(String key, int documentIndex) {
        return document.info.get(key);
    }

    /** A null value removes the key. */
    public void setInPDF(String key, NativeVariant value, int documentIndex) {
        if (value == null) document.info.remove(key); else document.info.put(key, value);
    }

    public NativeXMPMetadataRecord getFromXMP(String namespace, String key, int documentIndex) {
        Map<String, NativeXMPMetadataRecord> records = document.xmp.get(namespace);
        return records == null ? null : records.get(key);
    }

    /** Stores {@code value} under the record's key; the struct type is not kept by this store. */
    public void setInXMP(String namespace, NativeXMPMetadataRecord record, String valueStructType, String value, int documentIndex) {
        Map<String, NativeXMPMetadataRecord> records = document.xmp.get(namespace);
        if (records == null) document.xmp.put(namespace, records = new HashMap<>());
        records.put(record.getKey(), new NativeXMPMetadataRecord(record.getKey(), value));
    }
}
