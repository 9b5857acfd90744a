// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Shape tools whose shape grows by one point per tap. */
public abstract class MultiPointShapeCreationHandler extends ShapeCreationHandler {
    protected MultiPointShapeCreationHandler(CreationModeController controller) {
        super(controller);
    }

    protected abstract MultiPointAnnotationShape createMultiPointShape();

    @Override
    protected AnnotationShape createShape() {
        return createMultiPointShape();
    }
}
