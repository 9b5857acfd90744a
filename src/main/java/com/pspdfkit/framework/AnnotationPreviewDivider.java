/*
 * Separates a leading annotation preview from the rest of a property inspector using the theme's
 * list divider drawable. getItemOffsets reserves the divider's height below any preview view, and
 * onDrawOver paints the divider into that gap under the first view. Without a themed divider, both
 * fall back to the base decoration.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.pspdfkit.ui.inspector.PropertyInspector;
import com.pspdfkit.ui.inspector.PropertyInspectorView;
import com.pspdfkit.ui.inspector.views.FreeTextAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.InkAnnotationPreviewInspectorView;
import com.pspdfkit.ui.inspector.views.ShapeAnnotationPreviewInspectorView;

/**
 * Decorator adding a divider between the single annotation preview and the rest of insepctor contents.
 */
public final class AnnotationPreviewDivider extends PropertyInspector.ItemDecoration {

    /**
     * Null when the theme defines no listDivider; each override checks it first.
     */
    @Nullable
    private Drawable divider;

    public AnnotationPreviewDivider(@NonNull Context context) {
        TypedArray a = context.obtainStyledAttributes(null, new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        a.recycle();
    }

    @Override public final void onDrawOver(@NonNull Canvas c, @NonNull PropertyInspector parent) {

        if (divider == null) {
            super.onDrawOver(c, parent);
            return;
        }

        final int paddingLeft   = parent.getPaddingLeft();
        // This is the right edge, not a padding: width minus right padding, e.g. 400 wide with 16
        // padding gives 384.
        final int paddingRight  = parent.getWidth() - parent.getPaddingRight();

        // Draw the divider.
        if (parent.getInspectorViewCount() > 1) {
            // Reached only when more views follow, so a preview standing alone gets no line.
            PropertyInspectorView targetView = parent.getInspectorView(0);
            if (isPreviewView(targetView)) {
                final int top       = targetView.getView().getBottom();
                // Spans the divider's intrinsic height from the preview's bottom, the same height
                // reserved in getItemOffsets.
                final int bottom    = top + divider.getIntrinsicHeight();

                divider.setBounds(paddingLeft, top, paddingRight, bottom);
                divider.draw(c);
            }
        }
    }

    @Override
    public final void getItemOffsets(@NonNull Rect outRect, @NonNull PropertyInspectorView view, @NonNull PropertyInspector parent) {
        super.getItemOffsets(outRect,view,parent);

        if (divider == null) {
            return;
        }
        if (!isPreviewView(view)) {
            return;
        }

        // Applied to every preview view, regardless of its position.
        outRect.bottom = divider.getIntrinsicHeight();
    }

    private static boolean isPreviewView(PropertyInspectorView view) {
        return view instanceof ShapeAnnotationPreviewInspectorView ||
               view instanceof InkAnnotationPreviewInspectorView ||
               view instanceof FreeTextAnnotationPreviewInspectorView;
    }
}
