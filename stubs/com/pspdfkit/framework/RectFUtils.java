// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.RectF;

import java.util.ArrayList;
import java.util.List;

public final class RectFUtils {
    /** Deep copy. */
    public static List<RectF> copy(List<RectF> rects) {
        List<RectF> copy = new ArrayList<>(rects.size());
        for (RectF rect : rects) copy.add(new RectF(rect));
        return copy;
    }
}
