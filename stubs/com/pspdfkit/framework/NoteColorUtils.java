// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;

/** Colours of the note editor, derived from the note's colour. */
public final class NoteColorUtils {
    public static int getPickerBackgroundColor(int color) {
        return blend(color, Color.WHITE, 0.5f);
    }

    public static int getToolbarBackgroundColor(int color) {
        return blend(color, Color.BLACK, 0.3f);
    }

    /** Black on light colours, white on dark ones. */
    public static int getForegroundColor(Context context, int color) {
        double luminance = (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return luminance > 0.5 ? Color.BLACK : Color.WHITE;
    }

    private static int blend(int color, int with, float amount) {
        return Color.rgb(Math.round(Color.red(color) * (1 - amount) + Color.red(with) * amount),
                Math.round(Color.green(color) * (1 - amount) + Color.green(with) * amount),
                Math.round(Color.blue(color) * (1 - amount) + Color.blue(with) * amount));
    }
}
