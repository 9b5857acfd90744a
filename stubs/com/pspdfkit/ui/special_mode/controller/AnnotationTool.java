// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.special_mode.controller;

import com.pspdfkit.annotations.AnnotationType;

/** The annotation creation tools, each with the annotation type it makes. */
public enum AnnotationTool {
    NONE(AnnotationType.NONE), NOTE(AnnotationType.NOTE), HIGHLIGHT(AnnotationType.HIGHLIGHT),
    STRIKEOUT(AnnotationType.STRIKEOUT), UNDERLINE(AnnotationType.UNDERLINE), SQUIGGLY(AnnotationType.SQUIGGLY),
    FREETEXT(AnnotationType.FREETEXT), INK(AnnotationType.INK), SIGNATURE(AnnotationType.INK),
    SQUARE(AnnotationType.SQUARE), CIRCLE(AnnotationType.CIRCLE), LINE(AnnotationType.LINE),
    POLYGON(AnnotationType.POLYGON), POLYLINE(AnnotationType.POLYLINE), STAMP(AnnotationType.STAMP),
    ERASER(AnnotationType.NONE);

    private final AnnotationType type;

    AnnotationTool(AnnotationType type) {
        this.type = type;
    }

    public AnnotationType toAnnotationType() {
        return type;
    }

    /** The tool that creates annotations of the type (NONE if none does). */
    public static AnnotationTool fromAnnotationType(AnnotationType type) {
        for (AnnotationTool tool : values()) if (tool.type == type && tool != SIGNATURE) return tool;
        return NONE;
    }
}
