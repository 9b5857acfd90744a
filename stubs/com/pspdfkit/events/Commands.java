// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.events;

import com.pspdfkit.annotations.Annotation;

/** Events that ask the viewer to do something. */
public final class Commands {

    public static final class ShowAnnotationEditor {
        public final Annotation annotation;
        public final boolean isNewAnnotation;

        public ShowAnnotationEditor(Annotation annotation, boolean isNewAnnotation) {
            this.annotation = annotation;
            this.isNewAnnotation = isNewAnnotation;
        }
    }
}
