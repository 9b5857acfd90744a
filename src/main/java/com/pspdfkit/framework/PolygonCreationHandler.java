/*
 * Supplies MultiPointShapeCreationHandler with polygon shapes built from the shared tool
 * properties and identifies itself as the polygon tool. Unlike the polyline handler, it passes no
 * line ends and keeps the base rule for starting a new shape.
 */
package com.pspdfkit.framework;

import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Handler for creating new polygon annotations.
 */
public final class PolygonCreationHandler extends MultiPointShapeCreationHandler {

    public PolygonCreationHandler(CreationModeController controller) {
        super(controller);
    }

    @Override
    public final InteractionType getInteractionType() {
        return InteractionType.POLYGON_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.POLYGON;
    }

    @Override
    protected final MultiPointAnnotationShape createMultiPointShape() {
        // Color, fill, thickness, border style and dash array are read from the properties each
        // time a shape is created.
        return new PolygonAnnotationShape(properties.getColor(), properties.getFillColor(), properties.getThickness(), properties.getBorderStyle(),
                properties.getBorderDashArray());
    }

}
