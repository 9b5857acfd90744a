/*
 * Plain data holder for a text with a begin point (x1, y1), an end point (x2, y2), a colour and a
 * thickness, all stored as given.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

public class DrawingUtilsText {
    public int color;
    public float thickness;
    public CharSequence text;
    public float x1,x2,y1,y2;
    public DrawingUtilsText(CharSequence text,float xBeg, float yBeg, float xEnd, float yEnd, int color, float thickness) {
        this.color = color;
        this.thickness = thickness;
        this.text = text;
        this.x1= xBeg;
        this.x2=xEnd;
        this.y1=yBeg;
        this.y2=yEnd;
    }
}
