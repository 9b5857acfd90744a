// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.annotations.Annotation;

import java.util.List;

/** The current annotation selection. */
public interface AnnotationSelectionController {
    List<Annotation> getCurrentlySelectedAnnotations();
}
