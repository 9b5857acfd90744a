/*
 * Supplies MultiPointShapeCreationHandler with polyline shapes that carry line-end styles,
 * identifies itself as the polyline tool, and asks for a fresh shape whenever the selected line
 * ends no longer match the shape in progress.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class PolylineCreationHandler extends MultiPointShapeCreationHandler {

    public PolylineCreationHandler(CreationModeController controller) {
        super(controller);
    }

    @Override
    protected final boolean shouldStartNewShape() {
        // Besides the base class's conditions, a missing shape or line ends that differ from the
        // current shape's also call for a new shape; the cast assumes the current shape came from
        // createMultiPointShape below.
        return super.shouldStartNewShape() || shape == null
                || !((PolylineAnnotationShape) shape).getLineEnds().equals(properties.getLineEnds());
    }

    @Override
    public final InteractionType getInteractionType() {
        return InteractionType.POLYLINE_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYLINE;
    }

    @Override
    protected final MultiPointAnnotationShape createMultiPointShape() {
        // Line ends are read from the properties here, which is what the line-end comparison above
        // checks against.
        return new PolylineAnnotationShape(properties.getColor(), properties.getFillColor(), properties.getThickness(), properties.getBorderStyle(),
                properties.getBorderDashArray(), properties.getLineEnds());
    }
}
