// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.inspector;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/** A vertical list of inspector rows; item decorations add space around rows and draw over them. */
public class PropertyInspector extends LinearLayout {

    public abstract static class ItemDecoration {
        public void onDrawOver(Canvas canvas, PropertyInspector parent) {}

        public void getItemOffsets(Rect outRect, PropertyInspectorView view, PropertyInspector parent) {
            outRect.set(0, 0, 0, 0);
        }
    }

    private final List<PropertyInspectorView> inspectorViews = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();

    public PropertyInspector(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setWillNotDraw(false);
    }

    public void addInspectorView(PropertyInspectorView view) {
        inspectorViews.add(view);
        addView(view.getView());
        applyOffsets();
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        applyOffsets();
        invalidate();
    }

    public int getInspectorViewCount() { return inspectorViews.size(); }

    public PropertyInspectorView getInspectorView(int index) { return inspectorViews.get(index); }

    private void applyOffsets() {
        Rect offsets = new Rect();
        for (PropertyInspectorView view : inspectorViews) {
            Rect total = new Rect();
            for (ItemDecoration decoration : decorations) {
                decoration.getItemOffsets(offsets, view, this);
                total.left += offsets.left; total.top += offsets.top; total.right += offsets.right; total.bottom += offsets.bottom;
            }
            LayoutParams params = (LayoutParams) view.getView().getLayoutParams();
            params.setMargins(total.left, total.top, total.right, total.bottom);
            view.getView().setLayoutParams(params);
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        for (ItemDecoration decoration : decorations) decoration.onDrawOver(canvas, this);
    }
}
