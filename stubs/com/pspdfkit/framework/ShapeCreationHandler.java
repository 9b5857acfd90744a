// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

/** Base of the shape tools: each touch down starts a shape ({@link #createShape()}), moves add points to it. */
public abstract class ShapeCreationHandler implements AnnotationToolHandler {
    protected final CreationModeController controller;
    protected final ShapeToolProperties properties = new ShapeToolProperties();
    protected AnnotationShape shape;
    private Matrix pdfToView = new Matrix();

    protected ShapeCreationHandler(CreationModeController controller) {
        this.controller = controller;
    }

    protected abstract AnnotationShape createShape();

    protected boolean shouldStartNewShape() {
        return shape == null;
    }

    @Override
    public void attach(PageLayoutChild child, EventBus eventBus) {
        controller.registerHandler(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && shouldStartNewShape()) shape = createShape();
        if (shape == null) return false;
        float[] point = {event.getX(), event.getY()};
        Matrix viewToPdf = new Matrix();
        pdfToView.invert(viewToPdf);
        viewToPdf.mapPoints(point);
        shape.addPoint(new PointF(point[0], point[1]));
        return true;
    }

    @Override
    public void onPageTransformChanged(Matrix currentTransform) {
        pdfToView = new Matrix(currentTransform);
    }

    @Override
    public void draw(Canvas canvas) {}

    @Override
    public boolean finishEditing() {
        shape = null;
        return false;
    }

    @Override
    public boolean exit() {
        shape = null;
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public boolean detach() {
        return exit();
    }
}
