// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

/** Declared in the same order as NativeAnnotationType: the converters map them by ordinal. */
public enum AnnotationType {
    NONE, NOTE, HIGHLIGHT, STRIKEOUT, UNDERLINE, SQUIGGLY, FREETEXT, INK, SQUARE, CIRCLE, LINE, POLYGON, POLYLINE,
    LINK, STAMP, CARET, WIDGET, FILE, SOUND, RICHMEDIA, SCREEN, POPUP, WATERMARK, TRAPNET, TYPE3D, REDACT
}
