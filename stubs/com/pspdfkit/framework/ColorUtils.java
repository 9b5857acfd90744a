// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.widget.EditText;

public final class ColorUtils {
    public static ColorMatrix getGrayscaleColorMatrix() {
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        return matrix;
    }

    /** The colour as shown with the grayscale and invert display options. */
    public static int adjustColor(int color, boolean toGrayscale, boolean invert) {
        int r = Color.red(color), g = Color.green(color), b = Color.blue(color);
        if (toGrayscale) r = g = b = Math.round(0.299f * r + 0.587f * g + 0.114f * b);
        if (invert) { r = 255 - r; g = 255 - g; b = 255 - b; }
        return Color.argb(Color.alpha(color), r, g, b);
    }

    public static void setCursorColor(EditText editText, int color) {
        Drawable cursor = editText.getTextCursorDrawable();
        if (cursor != null) cursor.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    public static void setHandleColor(EditText editText, int color) {
        Drawable handle = editText.getTextSelectHandle();
        if (handle != null) handle.setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }
}
