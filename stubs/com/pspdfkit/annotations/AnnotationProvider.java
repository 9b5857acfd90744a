// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Completable;
import io.reactivex.Observable;

/** A document's annotations, per page in the order added (the last one lies on top). */
public class AnnotationProvider {

    public interface OnAnnotationUpdatedListener {
        void onAnnotationCreated(Annotation annotation);

        void onAnnotationUpdated(Annotation annotation);

        void onAnnotationRemoved(Annotation annotation);
    }

    private final int pageCount;
    private final Map<Integer, List<Annotation>> pages = new HashMap<>();
    private final List<OnAnnotationUpdatedListener> listeners = new CopyOnWriteArrayList<>();
    private int nextObjectNumber = 1;
    private boolean modified;

    public AnnotationProvider(int pageCount) {
        this.pageCount = pageCount;
    }

    /** A new list of the page's annotations (safe to change the page while iterating it). */
    public List<Annotation> getAnnotations(int pageIndex) {
        List<Annotation> annotations = pages.get(pageIndex);
        return annotations == null ? new ArrayList<>() : new ArrayList<>(annotations);
    }

    public Observable<List<Annotation>> getAnnotationsAsync(final int pageIndex) {
        return Observable.fromCallable(() -> getAnnotations(pageIndex));
    }

    public void addAnnotationToPage(final Annotation annotation) {
        int page = annotation.getPageIndex();
        if (page < 0 || page >= pageCount) {
            throw new IllegalArgumentException("Page " + page + " is not in the document (" + pageCount + " pages).");
        }
        if (annotation.isAttached()) {
            throw new IllegalStateException("Annotation is already attached to a document.");
        }
        List<Annotation> annotations = pages.get(page);
        if (annotations == null) pages.put(page, annotations = new ArrayList<>());
        annotations.add(annotation);
        annotation.attach(this, nextObjectNumber++);
        annotation.getInternal().setOnChange(() -> {
            modified = true;
            for (OnAnnotationUpdatedListener listener : listeners) listener.onAnnotationUpdated(annotation);
        });
        modified = true;
        for (OnAnnotationUpdatedListener listener : listeners) listener.onAnnotationCreated(annotation);
    }

    public Completable addAnnotationToPageAsync(final Annotation annotation) {
        return Completable.fromAction(() -> addAnnotationToPage(annotation));
    }

    public void removeAnnotationFromPage(Annotation annotation) {
        List<Annotation> annotations = pages.get(annotation.getPageIndex());
        if (annotations == null || !annotations.remove(annotation)) return;
        annotation.detach();
        annotation.getInternal().setOnChange(null);
        modified = true;
        for (OnAnnotationUpdatedListener listener : listeners) listener.onAnnotationRemoved(annotation);
    }

    public void addOnAnnotationUpdatedListener(OnAnnotationUpdatedListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeOnAnnotationUpdatedListener(OnAnnotationUpdatedListener listener) {
        listeners.remove(listener);
    }

    /** True when annotations were added, removed or changed since the last {@link #clearModified()}. */
    public boolean isModified() {
        return modified;
    }

    public void clearModified() {
        modified = false;
    }
}
