/*
 * Plain data holder for a circle: centre (x, y), radius, colour and stroke thickness, all stored
 * unchecked from the constructor.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

public class DrawingUtilsCircle {
    public int color;
    public float thickness;
    public float x,y,radius;
    public DrawingUtilsCircle(float xBeg,float yBeg ,float radius,int color,float thickness) {
        this.color = color;
        this.thickness = thickness;
        this.x=xBeg;
        this.y=yBeg;
        this.radius=radius;
    }
}
