// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Bitmap;

import com.pspdfkit.document.PdfDocument;

import io.reactivex.Completable;
import io.reactivex.Scheduler;
import io.reactivex.schedulers.Schedulers;

/** Shared services as the framework calls them: bitmaps, background schedulers, analytics, the document cache. */
public final class BitmapPool {
    private static final BitmapPool INSTANCE = new BitmapPool();
    private static final Analytics ANALYTICS = new Analytics();
    private static final DocumentCache DOCUMENT_CACHE = new DocumentCache();

    public static BitmapPool getInstance() { return INSTANCE; }

    public static void ensureInitialized() {}

    public static Analytics getAnalytics() { return ANALYTICS; }

    public static DocumentCache getDocumentCache() { return DOCUMENT_CACHE; }

    /** A new ARGB_8888 bitmap of the size (the stand-in pools none). */
    public Bitmap obtain(int width, int height) {
        return Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
    }

    public void release(Bitmap bitmap) {}

    /** A background scheduler; the priority only orders work in the real pool. */
    public Scheduler getScheduler(int priority) {
        return Schedulers.io();
    }

    /** No analytics are sent by the stand-in. */
    public static final class Analytics {
        public Event event(String name) { return new Event(); }
    }

    public static final class Event {
        public Event withAnnotation(com.pspdfkit.annotations.Annotation annotation) { return this; }

        public void send() {}
    }

    /** Open documents are not cached by the stand-in: releasing one completes at once. */
    public static final class DocumentCache {
        public Completable releaseDocument(PdfDocument document) { return Completable.complete(); }
    }
}
