/*
 * Holds two rectangles and reports the edges of their component-wise sum; e.g. first
 * (10,20,110,70) and second (5,5,5,5) give left 15, top 25, right 115, bottom 75, width 100,
 * height 50.
 */
package com.pspdfkit.framework;

import android.graphics.RectF;

/**
 * A class that represents a pair of RectFs.
 */
public final class RectPair {
  RectF first;
  RectF second;

  public RectPair() {
    this.first = new RectF();
    this.second = new RectF();
  }

  public final float getWidth() {
    return Math.abs(first.right + second.right - (first.left + second.left));
  }

  public final float getHeight() {
    // The summed top minus the summed bottom is negative in Android's top-down coordinates, so abs
    // keeps the height positive; e.g. 25 - 75 gives 50.
    return Math.abs(first.top + second.top - (first.bottom + second.bottom));
  }

  public final float getLeft() {
    return first.left + second.left;
  }

  public final float getRight() {
    return first.right + second.right;
  }

  public final float getTop() {
    return first.top + second.top;
  }

  public final float getBottom() {
    return first.bottom + second.bottom;
  }

}
