/*
 * Shape drawable whose paint colour follows a ColorStateList, recomputed for the current state at
 * construction and on each state change; it is stateful only when a tint list is given.
 */
package com.pspdfkit.framework;

import android.content.res.ColorStateList;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.Shape;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * Shape drawable which uses a {@link ColorStateList} instead of a simple {@link android.graphics.Color}
 */
public final class TintedShapeDrawable extends ShapeDrawable {

    @Nullable
    private ColorStateList tint;

    public TintedShapeDrawable(@NonNull Shape shape, @Nullable ColorStateList tint) {
        super(shape);
        this.tint = tint;
        updateTint();
    }

    @Override
    protected final boolean onStateChange(int[] stateSet) {
        // The non-short-circuit | makes updateTint run even when the base class already reported a
        // change.
        return super.onStateChange(stateSet) | updateTint();
    }

    @Override
    public final boolean isStateful() {
        return tint != null;
    }

    private boolean updateTint() {
        if (this.tint != null) {
            // Falls back to the paint's current colour when the list has no entry for this state.
            final int newColor = tint.getColorForState(getState(), getPaint().getColor());
            getPaint().setColor(newColor);
            invalidateSelf();
            return true;
        }
        return false;
    }
}
