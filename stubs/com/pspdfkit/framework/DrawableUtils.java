// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;

import androidx.core.content.ContextCompat;

public final class DrawableUtils {
    public static int dpToPx(Context context, int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
    }

    public static boolean exceedsTouchSlop(Context context, int x1, int y1, int x2, int y2) {
        int slop = ViewConfiguration.get(context).getScaledTouchSlop();
        return Math.abs(x2 - x1) > slop || Math.abs(y2 - y1) > slop;
    }

    /** A tinted copy of the drawable (null stays null). */
    public static Drawable tint(Drawable drawable, int color) {
        if (drawable == null) return null;
        Drawable tinted = drawable.mutate();
        tinted.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return tinted;
    }

    public static Drawable getTintedDrawable(Context context, int drawableRes, int color) {
        return tint(ContextCompat.getDrawable(context, drawableRes), color);
    }

    /** Adds a pre-draw listener that removes itself after its first call. */
    public static void addOnPreDrawListener(final View view, final ViewTreeObserver.OnPreDrawListener listener) {
        view.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                view.getViewTreeObserver().removeOnPreDrawListener(this);
                return listener.onPreDraw();
            }
        });
    }

    public static void setBackground(View view, Drawable drawable) {
        view.setBackground(drawable);
    }
}
