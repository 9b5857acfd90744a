// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.ui.PdfFragment;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;

/** What the annotation creation handlers get from the creation mode they run in. */
public interface CreationModeController {
    void registerHandler(AnnotationToolHandler handler);

    void unregisterHandler(AnnotationToolHandler handler);

    Context getContext();

    PdfFragment getFragment();

    /** Sets what every new annotation gets (e.g. its creator). */
    void prepareAnnotation(Annotation annotation);

    UndoManager getEditRecorder();

    AnnotationManager getAnnotationManager();

    /** The active tool's colour. */
    int getColor();
}
