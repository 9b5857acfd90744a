// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui;

import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.HashSet;

/** Page editing of a document (reorder, delete, export pages). */
public interface PdfDocumentEditor {
    PdfDocument getDocument();

    /** Writes the chosen pages (indexes) as a new document; false if it failed. */
    boolean exportPagesToFilePath(HashSet<Integer> pages, String path, NativeDocumentSaveOptions options);

    /** Writes the edited document to the path; false if it failed. */
    boolean writeToFilePath(String path, NativeDocumentSaveOptions options);
}
