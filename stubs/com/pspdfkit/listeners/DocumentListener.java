// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.listeners;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;

/** Hears what happens to the shown document: load, save, page taps and changes, zoom. */
public interface DocumentListener {
    void onDocumentLoaded(PdfDocument document);

    void onDocumentLoadFailed(Throwable exception);

    /** Return true to keep the document from being saved. */
    boolean onDocumentSave(PdfDocument document, DocumentSaveOptions saveOptions);

    void onDocumentSaved(PdfDocument document);

    void onDocumentSaveFailed(PdfDocument document, Throwable exception);

    void onDocumentSaveCancelled(PdfDocument document);

    /**
     * A tap on a page: {@code pagePosition} is in PDF page coordinates (origin bottom left), {@code clickedAnnotation}
     * the top-most annotation under it or null. Return true when handled.
     */
    boolean onPageClick(PdfDocument document, int pageIndex, MotionEvent event, PointF pagePosition, Annotation clickedAnnotation);

    /** A tap outside the pages. Return true when handled. */
    boolean onDocumentClick();

    void onPageChanged(PdfDocument document, int pageIndex);

    void onDocumentZoomed(PdfDocument document, int pageIndex, float scaleFactor);

    /** Something on the page changed (e.g. an annotation the app reported with notifyAnnotationHasChanged). */
    void onPageUpdated(PdfDocument document, int pageIndex);
}
