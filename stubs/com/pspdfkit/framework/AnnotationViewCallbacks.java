// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** What an annotation view listens to while it shows an annotation. */
public interface AnnotationViewCallbacks extends AnnotationPropertyChangeListener {}
