// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.annotations.BorderStyle;
import com.pspdfkit.annotations.LineEndType;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** The drawing properties a shape tool uses for new shapes. */
public final class ShapeToolProperties {
    private int color = 0xffff0000;
    private int fillColor;
    private float thickness = 2f;
    private BorderStyle borderStyle = BorderStyle.SOLID;
    private List<Integer> borderDashArray = Collections.emptyList();
    private List<LineEndType> lineEnds = Arrays.asList(LineEndType.NONE, LineEndType.NONE);

    public int getColor() { return color; }

    public void setColor(int color) { this.color = color; }

    public int getFillColor() { return fillColor; }

    public void setFillColor(int fillColor) { this.fillColor = fillColor; }

    public float getThickness() { return thickness; }

    public void setThickness(float thickness) { this.thickness = thickness; }

    public BorderStyle getBorderStyle() { return borderStyle; }

    public void setBorderStyle(BorderStyle borderStyle) { this.borderStyle = borderStyle; }

    public List<Integer> getBorderDashArray() { return borderDashArray; }

    public void setBorderDashArray(List<Integer> borderDashArray) { this.borderDashArray = borderDashArray; }

    /** Start and end. */
    public List<LineEndType> getLineEnds() { return lineEnds; }

    public void setLineEnds(LineEndType start, LineEndType end) { this.lineEnds = Arrays.asList(start, end); }
}
