// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.view.View;

import com.pspdfkit.annotations.Annotation;

/** A view that shows (and maybe edits) one annotation on a page. */
public interface AnnotationDisplayView<T extends Annotation> {

    interface OnReadyForDisplayListener<T extends Annotation> {
        void onReadyForDisplay(AnnotationDisplayView<T> view);
    }

    T getAnnotation();

    void setAnnotation(T annotation);

    void onTransformationChanged(Matrix pdfToView, float scaleFactor);

    void refreshView();

    void setOnReadyForDisplayListener(OnReadyForDisplayListener<T> listener);

    boolean applyChanges();

    boolean enterEditMode();

    void clearEditingState();

    boolean isDisplayable();

    boolean resolveVisibility(boolean visible);

    View asView();

    boolean shouldShowContentsIndicator();
}
