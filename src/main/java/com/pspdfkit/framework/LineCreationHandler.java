/*
 * Plugs line drawing into ShapeCreationHandler: it identifies itself as the line tool and builds
 * each new shape from the shared tool properties, including the line-end styles that other shapes
 * do not take.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

public final class LineCreationHandler extends ShapeCreationHandler {

    public LineCreationHandler(CreationModeController controller) {
        super(controller);
    }

    @Override
    public final InteractionType getInteractionType() {
        return InteractionType.LINE_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.LINE;
    }

    @Override
    protected final AnnotationShape createShape() {
        // Each call reads the properties' current color, fill, thickness, border style, dash array
        // and line ends and passes them to the new shape.
        return new LineAnnotationShape(properties.getColor(), properties.getFillColor(), properties.getThickness(), properties.getBorderStyle(),
                properties.getBorderDashArray(), properties.getLineEnds());
    }
}
