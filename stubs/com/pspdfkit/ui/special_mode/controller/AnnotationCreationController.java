// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.special_mode.controller;

/** The running annotation creation mode. */
public interface AnnotationCreationController {
    AnnotationTool getActiveAnnotationTool();

    void changeAnnotationCreationMode(AnnotationTool tool);
}
