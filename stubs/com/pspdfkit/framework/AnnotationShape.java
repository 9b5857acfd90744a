// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.PointF;

import com.pspdfkit.annotations.BorderStyle;

import java.util.ArrayList;
import java.util.List;

/** A shape being drawn: its style and the PDF points placed so far. */
public abstract class AnnotationShape {
    public final int color;
    public final int fillColor;
    public final float thickness;
    public final BorderStyle borderStyle;
    public final List<Integer> borderDashArray;
    protected final List<PointF> points = new ArrayList<>();

    protected AnnotationShape(int color, int fillColor, float thickness, BorderStyle borderStyle, List<Integer> borderDashArray) {
        this.color = color;
        this.fillColor = fillColor;
        this.thickness = thickness;
        this.borderStyle = borderStyle;
        this.borderDashArray = borderDashArray;
    }

    public void addPoint(PointF point) { points.add(point); }

    public List<PointF> getPoints() { return new ArrayList<>(points); }
}
