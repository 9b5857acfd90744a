/*
 * Plain data holder for a rectangle's four edges, colour and stroke thickness. The constructor
 * takes left, top, right, bottom and checks no ordering between them.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

public class DrawingUtilsSquare {
    public int color;
    public float thickness;
    public float left,bottom,right,top;
    public DrawingUtilsSquare(float left,float top,float right,float bottom,int color,float thickness) {
        this.color = color;
        this.thickness = thickness;
        this.left=left;
        this.right=right;
        this.bottom=bottom;
        this.top=top;
    }
}
