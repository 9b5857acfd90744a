// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.utils;

import android.graphics.Matrix;
import android.graphics.RectF;

/** A rect in PDF page coordinates with its screen rect; ordered top to bottom, then left to right. */
public class PageRect implements Comparable<PageRect> {
    private final RectF pageRect;
    private final RectF screenRect = new RectF();

    public PageRect(RectF pageRect) {
        this.pageRect = new RectF(pageRect);
    }

    public void updateScreenRect(Matrix pdfToView) {
        pdfToView.mapRect(screenRect, pageRect);
    }

    public RectF getScreenRect() { return screenRect; }

    public RectF getPageRect() { return pageRect; }

    @Override
    public int compareTo(PageRect other) {
        float thisTop = Math.max(pageRect.top, pageRect.bottom), otherTop = Math.max(other.pageRect.top, other.pageRect.bottom);
        if (thisTop != otherTop) return thisTop > otherTop ? -1 : 1;
        return Float.compare(Math.min(pageRect.left, pageRect.right), Math.min(other.pageRect.left, other.pageRect.right));
    }
}
