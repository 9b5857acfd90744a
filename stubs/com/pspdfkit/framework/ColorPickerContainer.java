// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.widget.FrameLayout;

/** Holds a colour picker with padding around it. */
public class ColorPickerContainer extends FrameLayout {
    public ColorPickerContainer(Context context, ColorPickerView picker) {
        super(context);
        int padding = DrawableUtils.dpToPx(context, 8);
        setPadding(padding, padding, padding, padding);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
