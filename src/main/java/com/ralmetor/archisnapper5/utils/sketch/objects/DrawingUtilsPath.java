/*
 * Android Path that also carries the colour and stroke thickness to draw it with.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

import android.graphics.Path;

public class DrawingUtilsPath extends Path {
    public int color;
    public float thickness;
    public DrawingUtilsPath(int color, float thickness) {
        this.color = color;
        this.thickness = thickness;
    }
}
