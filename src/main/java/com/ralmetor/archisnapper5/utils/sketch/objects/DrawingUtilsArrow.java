/*
 * Holds one arrow as a start point (x1, y1), an end point (x2, y2), a colour and a stroke
 * thickness, and draws it on a Canvas. draw paints the shaft, then drawArrow1 adds two barbs at
 * the end point, aimed with the angle from calculateDegree.
 */
package com.ralmetor.archisnapper5.utils.sketch.objects;

import android.graphics.Canvas;
import android.graphics.Paint;

public class DrawingUtilsArrow {
    public int color;
    public float thickness;
    public float x1,x2,y1,y2;
    public DrawingUtilsArrow(float xBeg,float yBeg,float xEnd,float yEnd,int color,float thickness) {
        this.color = color;
        this.thickness = thickness;
        this.x1=xBeg;
        this.x2=xEnd;
        this.y1=yBeg;
        this.y2=yEnd;
    }
    public void draw(Canvas canvas,Paint paint) {


        // The caller's Paint keeps this colour and width after the call, so later drawing with the
        // same Paint inherits them.
        paint.setColor(color);
        paint.setStrokeWidth(thickness);

        canvas.drawLine(x1,y1,x2,y2,paint);
        this.drawArrow1(canvas, paint);

    }

    private void drawArrow(Canvas canvas,Paint paint){
        double angle = this.calculateDegree(this.x2, this.x1, this.y2, this.y1);
        float x1 = (float)(this.x1 + (10 * Math.cos(Math.toRadians(angle-30+90))));
        float y1 = (float)(this.y1 + (10 *  Math.sin(Math.toRadians(angle-30+90))));
        float x2 = (float)(this.x1 + (10 * Math.cos(Math.toRadians(angle-60+180))));
        float y2 = (float)(this.y1 + (10 *  Math.sin(Math.toRadians(angle-60+180))));
        canvas.drawLine(this.x1,this.y1,x1,y1,paint);
        canvas.drawLine(this.x1,this.y1,x2,y2,paint);
    }

    private void drawArrow1(Canvas canvas,Paint paint){
        double angle = this.calculateDegree(this.x1, this.x2, this.y1, this.y2);
        // Barb length never drops below 15: thickness 4 gives 15, and thickness 10 gives 30.
        float lenght = Math.max(15, thickness * 3);

        float x2 = this.x2;
        float y2 = this.y2;

        // Barbs point at angle+60 and angle+120 degrees. A shaft from (0,0) to (10,0) has angle
        // 90, so the barbs point at 150 and 210 degrees, 30 degrees either side of the backward
        // shaft.
        float x1 = (float)(this.x2 + (lenght * Math.cos(Math.toRadians(angle-30+90))));
        float y1 = (float)(this.y2 + (lenght *  Math.sin(Math.toRadians(angle-30+90))));
        float x2a = (float)(this.x2 + (lenght * Math.cos(Math.toRadians(angle-60+180))));
        float y2a = (float)(this.y2 + (lenght *  Math.sin(Math.toRadians(angle-60+180))));

        canvas.drawLine(x2,y2,x1,y1,paint);
        canvas.drawLine(x2,y2,x2a,y2a,paint);
    }

    public double calculateDegree(float xa,float xb, float ya,float yb)
    {
        // For a vertical line the float division gives an infinite ratio, and its arctangent is
        // plus or minus 90 degrees.
        double radian = (float) Math.atan((yb - ya)/(xb - xa));

        //w zależności od kierunku na osi OX dodajemy lub odejmujemy 90 stopni
        if(xb>=xa) radian =radian + (90*Math.PI)/180;
        else radian =radian + (-90*Math.PI)/180;

        return Math.toDegrees((float) radian);
    }
}
