/*
 * Acts as the active handler when no annotation tool is selected. It registers with the controller
 * on attach and unregisters on exit or detach. It reports every touch as unhandled, draws nothing
 * and has no editing work to finish.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;

/**
 * Handler used when no annotation tool is selected.
 */
public final class NoneToolHandler implements AnnotationToolHandler {

    private final CreationModeController controller;

    public NoneToolHandler(CreationModeController controller) {
        this.controller = controller;
    }

    @Override
    public final void attach(PageLayoutChild child, EventBus eventBus) {
        // Registration is the only work done on attach; the page and event bus passed in are not
        // kept.
        controller.registerHandler(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    @Override
    public final void onPageTransformChanged(Matrix currentTransform) {
    }

    @Override
    public final void draw(Canvas canvas) {
    }

    @Override
    public final boolean finishEditing() {
        return false;
    }

    @Override
    public final boolean exit() {
        // Exit and detach both unregister, so the controller is released from this handler
        // whichever way the handler is left.
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public final boolean detach() {
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public final InteractionType getInteractionType() {
        return InteractionType.NONE_ANNOTATIONS;
    }

    @Override
    public final AnnotationTool getAnnotationTool() {
        return AnnotationTool.NONE;
    }
}
