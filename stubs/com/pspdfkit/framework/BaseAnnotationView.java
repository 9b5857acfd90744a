// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.widget.EditText;

/** An editable text view placed over an annotation's rect. */
public abstract class BaseAnnotationView extends EditText {

    /** Told when the user starts and stops editing the view. */
    public interface Callbacks {
        void onBeginEditing(BaseAnnotationView view);

        void onStopEditing(BaseAnnotationView view);
    }

    private final Callbacks callbacks;
    private final Matrix pdfToViewMatrix = new Matrix();
    private float scaleFactor = 1f;

    public BaseAnnotationView(Context context, Callbacks callbacks) {
        super(context);
        this.callbacks = callbacks;
    }

    protected abstract RectF getBoundingBox();

    public void onTransformationChanged(Matrix pdfToView, float scaleFactor) {
        pdfToViewMatrix.set(pdfToView);
        this.scaleFactor = scaleFactor;
    }

    public Matrix getPdfToViewMatrix() {
        return pdfToViewMatrix;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void beginEditing() {
        setEnabled(true);
        requestFocus();
        if (callbacks != null) callbacks.onBeginEditing(this);
    }

    public void stopEditing() {
        clearFocus();
        if (callbacks != null) callbacks.onStopEditing(this);
    }
}
