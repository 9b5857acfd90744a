// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

/** A row of colour swatches; a tap picks the swatch under it. */
public class ColorPickerView extends View {

    public interface OnColorPickedListener {
        void onColorPicked(ColorPickerView picker, int color);
    }

    private final int[] colors;
    private final boolean showSelection;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int selectedColor;
    private OnColorPickedListener listener;

    public ColorPickerView(Context context, int[] colors, boolean showSelection) {
        super(context);
        this.colors = colors.clone();
        this.showSelection = showSelection;
        setMinimumHeight(DrawableUtils.dpToPx(context, 40));
    }

    public void setOnColorPickedListener(OnColorPickedListener listener) {
        this.listener = listener;
    }

    public void setSelectedColor(int color) {
        selectedColor = color;
        invalidate();
    }

    public int[] getAvailableColors() {
        return colors.clone();
    }

    /** Picks the colour at the index (the swatch under a tap). */
    public void pickColor(int index) {
        selectedColor = colors[index];
        invalidate();
        if (listener != null) listener.onColorPicked(this, selectedColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_UP && getWidth() > 0 && colors.length > 0) {
            pickColor(Math.min(colors.length - 1, Math.max(0, (int) (event.getX() * colors.length / getWidth()))));
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (colors.length == 0) return;
        float width = (float) getWidth() / colors.length;
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            float inset = showSelection && colors[i] == selectedColor ? 0 : width / 8;
            canvas.drawRect(i * width + inset, inset, (i + 1) * width - inset, getHeight() - inset, paint);
        }
    }
}
