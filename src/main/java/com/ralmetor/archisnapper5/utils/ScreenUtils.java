/*
 * Decides whether layouts should be scaled down by estimating the physical screen diagonal from
 * the pixel size and density.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

public final class ScreenUtils {

    /**
     * Returns true for diagonals up to and including 5.8 inches, measured after rounding to one
     * decimal.
     */
    public static boolean isNeedToScale(Context context) {

        double screenSize = getScreenSizeInches(context);

        if (screenSize <= 5.8) {
            return true;
        }

        return false;
    }

    private static double getScreenSizeInches(Context context) {
        Display display;
        Point size = new Point();
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        display = wm.getDefaultDisplay();
        // getRealSize includes the system bars, so the diagonal covers the whole panel. For
        // example, 1080x2340 at 420 dpi gives 2.57 by 5.57 inches and a diagonal of 6.1, so no
        // scaling is needed.
        display.getRealSize(size);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        Double X = Math.pow((double) size.x / (double) metrics.xdpi,2);
        Double Y = Math.pow((double) size.y / (double) metrics.ydpi,2);
        Double InchRes = Math.sqrt(X+Y);
        // diagonal in inches, rounded to one decimal
        return Math.round(InchRes*10)/10d;
    }
}
