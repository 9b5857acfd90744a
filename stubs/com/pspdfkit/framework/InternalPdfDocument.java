// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.RectF;

import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.jni.NativeDocumentSaveOptions;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Scheduler;

/** The document's internal side as the framework calls it. */
public final class InternalPdfDocument {
    private final PdfDocument document;

    public InternalPdfDocument(PdfDocument document) {
        this.document = document;
    }

    public AnnotationProvider getInternalAnnotationProvider() {
        return document.getAnnotationProvider();
    }

    /** Rects of the page's text inside the area; the stand-in reads no text, so there are none. */
    public List<RectF> findTextRects(int pageIndex, RectF area, boolean wholeWords) {
        return new ArrayList<>();
    }

    public Scheduler getScheduler(int priority) {
        return BitmapPool.getInstance().getScheduler(priority);
    }

    public NativeDocumentSaveOptions toNativeOptions(DocumentSaveOptions options) {
        return new NativeDocumentSaveOptions(options.isIncremental());
    }
}
