// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/** A page interaction module that creates annotations with one tool. */
public interface AnnotationToolHandler extends PageInteractionHandler {
    AnnotationTool getAnnotationTool();
}
