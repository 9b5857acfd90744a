/*
 * Enumerates the interaction kinds that handlers in this package report from getInteractionType,
 * such as LINE_ANNOTATIONS for the line handler and NONE_ANNOTATIONS when no tool is active.
 */
package com.pspdfkit.framework;

/**
 * Types of interaction modules.
 */
public enum InteractionType {
    INK_ANNOTATIONS,
    NOTE_ANNOTATIONS,
    FREETEXT_ANNOTATIONS,
    HIGHLIGHT_ANNOTATIONS,
    SQUIGGLY_ANNOTATIONS,
    UNDERLINE_ANNOTATIONS,
    SIGNATURE_ANNOTATIONS,
    STRIKEOUT_ANNOTATIONS,
    STAMP_ANNOTATIONS,
    IMAGE_ANNOTATIONS,
    CAMERA_ANNOTATIONS,
    LINE_ANNOTATIONS,
    SQUARE_ANNOTATIONS,
    CIRCLE_ANNOTATIONS,
    POLYGON_ANNOTATIONS,
    POLYLINE_ANNOTATIONS,
    NONE_ANNOTATIONS,
    ERASER_ANNOTATIONS,
    TEXT_SELECTION,
}
