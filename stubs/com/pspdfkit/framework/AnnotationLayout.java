// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.RectF;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pspdfkit.utils.PageRect;

/** Lays out annotation views at their PDF rects on a page. */
public class AnnotationLayout extends FrameLayout {

    public AnnotationLayout(Context context) {
        super(context);
    }

    public static class LayoutParams extends ViewGroup.LayoutParams {

        public enum SizingMode {
            /** The view keeps the size of its PDF rect at every zoom. */
            FIXED,
            /** The view's own measure decides its size. */
            LAYOUT
        }

        public final PageRect pageInfo;
        public final SizingMode sizingMode;

        public LayoutParams(RectF pageRect, SizingMode sizingMode) {
            super(WRAP_CONTENT, WRAP_CONTENT);
            this.pageInfo = new PageRect(pageRect);
            this.sizingMode = sizingMode;
        }
    }
}
