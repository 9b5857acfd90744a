// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsRect extends FbsTable {
    private final float left, bottom, right, top;

    public FbsRect(float left, float bottom, float right, float top) {
        this.left = left;
        this.bottom = bottom;
        this.right = right;
        this.top = top;
    }

    public static int createRect(FbsBuilder builder, float left, float bottom, float right, float top) {
        return builder.add(new FbsRect(left, bottom, right, top));
    }

    public float getLeft() { return left; }

    public float getBottom() { return bottom; }

    public float getRight() { return right; }

    public float getTop() { return top; }
}
