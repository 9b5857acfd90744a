// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.special_mode.manager;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;

/** Registers listeners for annotation selection, creation mode and changes. */
public interface AnnotationManager {

    interface OnAnnotationSelectedListener {
        /** Return false to keep the annotation from being selected. */
        boolean onPrepareAnnotationSelection(AnnotationSelectionController controller, Annotation annotation, boolean annotationCreated);

        void onAnnotationSelected(Annotation annotation, boolean annotationCreated);
    }

    interface OnAnnotationDeselectedListener {
        void onAnnotationDeselected(Annotation annotation, boolean reselected);
    }

    interface OnAnnotationCreationModeChangeListener {
        void onEnterAnnotationCreationMode(AnnotationCreationController controller);

        void onChangeAnnotationCreationMode(AnnotationCreationController controller);

        void onExitAnnotationCreationMode(AnnotationCreationController controller);
    }

    void addOnAnnotationSelectedListener(OnAnnotationSelectedListener listener);

    void removeOnAnnotationSelectedListener(OnAnnotationSelectedListener listener);

    void addOnAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);

    void removeOnAnnotationDeselectedListener(OnAnnotationDeselectedListener listener);

    void addOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);

    void removeOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener listener);

    void addOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener);

    void removeOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener listener);
}
