package com.pspdfkit.framework;

import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;

import java.util.List;

/**
 * Util methods for text markup annotations.
 */
public final class TextMarkupUtils {

    /**
     * Searches for an annotation in the given document that matches the given requirements.
     * Matches annotations by type, color, and intersecting selection rectangles.
     *
     * @return An annotation that matches or null.
     */
    public static TextMarkupAnnotation findTextMarkup(PdfDocument document, int page, final AnnotationType type, final int color, final List<RectF> selectionRects) {
        // Blocks the calling thread until the page's annotations are loaded, then returns the
        // first match or null.
        return (TextMarkupAnnotation) document.getAnnotationProvider().getAnnotationsAsync(page)
                .flatMap(new Function<List<Annotation>, ObservableSource<Annotation>>() {
                    @Override
                    public ObservableSource<Annotation> apply(List<Annotation> annotations) throws Exception {
                        return Observable.fromIterable(annotations);
                    }
                })
                .filter(new Predicate<Annotation>() {
                    @Override
                    public boolean test(Annotation annotation) throws Exception {
                        if (annotation.getType() != type) {
                            return false;
                        }
                        // The cast assumes annotations of the given type are text markups, so the
                        // type must be a markup type.
                        final TextMarkupAnnotation existingAnnotation = (TextMarkupAnnotation) annotation;
                        if (existingAnnotation.getColor() != color) {
                            return false;
                        }
                        final RectF existingBoundingBox = existingAnnotation.getBoundingBox();
                        existingBoundingBox.sort(); // The bounding box of a text markup might not be sorted.

                        // Each selection rect is copied into this reused rect before sorting,
                        // leaving the caller's list unchanged.
                        RectF localRect = new RectF();

                        // Check if any selection rect intersects the existing annotation.
                        for (RectF selectionRect : selectionRects) {
                            localRect.set(selectionRect);
                            localRect.sort();
                            // A markup matches when any selection rect overlaps its bounding box,
                            // even without full containment.
                            if (RectF.intersects(localRect, existingBoundingBox)) {
                                return true;
                            }
                        }
                        return false;
                    }
                })
                .cast(TextMarkupAnnotation.class)
                .blockingFirst(null);
    }

    /**
     * Adds the new rectangles to the text markup annotation. Rectangles that are contained in
     * other rectangles are dropped.
     *
     * @param annotation The text markup annotation.
     * @param newRects   New rectangles to add to the text markup annotation.
     */
    public static void mergeRects(TextMarkupAnnotation annotation, List<RectF> newRects) {
        final List<RectF> rects1 = annotation.getRects();
        if (rects1 == null) {
            return;
        }
        final List<RectF> uniqueRects = RectFUtils.copy(rects1);
        final List<RectF> newRectsSorted = RectFUtils.copy(newRects);

        uniqueRects.addAll(newRectsSorted);
        // Sorting is required before the containment checks, because RectF.contains returns false
        // when the containing rect has left > right or top > bottom.
        for (RectF rect : uniqueRects) {
            rect.sort();
        }

        // Remove rects that are contained in other rects.
        for (int i = 0; i < uniqueRects.size(); i++) {
            final RectF rect1 = uniqueRects.get(i);
            for (int j = i + 1; j < uniqueRects.size(); j++) {
                final RectF rect2 = uniqueRects.get(j);
                if (rect2.contains(rect1)) {
                    uniqueRects.remove(i);
                    i--; // Fix up the index as the element is being removed.
                    break;
                } else if (rect1.contains(rect2)) {
                    uniqueRects.remove(j);
                    j--;
                }
            }
        }
        // Normalize the rects so that left <= right and bottom <= top.
        for (RectF rect : uniqueRects) {
            if (rect.left > rect.right) {
                float tmpRectLeft = rect.left;
                rect.left = rect.right;
                rect.right = tmpRectLeft;
            }
            if (rect.bottom > rect.top) {
                float tmpRectBottom = rect.bottom;
                rect.bottom = rect.top;
                rect.top = tmpRectBottom;
            }

        }

        annotation.setRects(uniqueRects);
    }
}
