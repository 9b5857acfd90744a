// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Matrix;

/** Page zoom: listeners hear each new pdf-to-view transformation. */
public final class ZoomController {

    public interface ZoomListener {
        void onTransformationChanged(Matrix pdfToView, float scaleFactor);
    }
}
