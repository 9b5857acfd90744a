// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.Annotation;

public interface AnnotationPropertyChangeListener {
    /** {@code type} is the {@link AnnotationProperties} key that changed. */
    void onAnnotationPropertyChange(Annotation sender, int type, Object oldValue, Object newValue);
}
