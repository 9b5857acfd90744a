package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.view.MotionEvent;

import com.pspdfkit.events.EventBus;

/**
 * Implemented by modules that handle interactions on top of a page layout.
 */
public interface PageInteractionHandler {

    /**
     * Binds this module to the page it works on.
     */
    void attach(PageLayoutChild child, EventBus eventBus);

    /**
     * Called when touch events come in.
     *
     * @return {@code true} if the event was handled.
     */
    boolean onTouchEvent(MotionEvent event);

    /**
     * Called with the new transformation when the page transformation changes, so that temporary content can be
     * transformed accordingly.
     */
    void onPageTransformChanged(Matrix currentTransform);

    /**
     * Draws the content of this module onto the page.
     */
    void draw(Canvas canvas);

    /**
     * Finishes any ongoing work of this module.
     */
    boolean finishEditing();

    /**
     * Leaves this module.
     */
    boolean exit();

    /**
     * Unbinds this module from its page; the handlers shown also unregister from the controller
     * here.
     */
    boolean detach();

    /**
     * Returns the interaction type this module is controlling.
     */
    InteractionType getInteractionType();
}
