/*
 * Plain data holder for a line segment with its colour and stroke thickness; x1/y1 take the begin
 * point and x2/y2 take the end.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

public class DrawingUtilsLine {
    public int color;
    public float thickness;
    public float x1,x2,y1,y2;
    public DrawingUtilsLine(float xBeg,float yBeg,float xEnd,float yEnd,int color,float thickness) {
        this.color = color;
        this.thickness = thickness;
        this.x1=xBeg;
        this.x2=xEnd;
        this.y1=yBeg;
        this.y2=yEnd;
    }
}
