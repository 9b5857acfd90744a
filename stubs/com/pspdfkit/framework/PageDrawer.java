// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.BaseLineAnnotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.PolygonAnnotation;
import com.pspdfkit.annotations.PolylineAnnotation;

import java.util.List;

/** Draws annotations onto a canvas through a PDF-to-canvas matrix. */
public final class PageDrawer {

    public static void drawAnnotations(Canvas canvas, List<Annotation> annotations, Matrix pdfToCanvas) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        for (Annotation a : annotations) {
            int alpha = Math.round(a.getAlpha() * 255);
            RectF box = new RectF(a.getBoundingBox());
            pdfToCanvas.mapRect(box);
            float scale = pdfToCanvas.mapRadius(1f);
            if (a instanceof BaseLineAnnotation) {
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(a.getBorderWidth() * scale);
                paint.setColor(a.getColor());
                paint.setAlpha(alpha);
                List<List<PointF>> lines = a instanceof InkAnnotation ? ((InkAnnotation) a).getLines()
                        : java.util.Collections.singletonList(a instanceof LineAnnotation ? ((LineAnnotation) a).getPoints()
                        : a instanceof PolygonAnnotation ? ((PolygonAnnotation) a).getPoints() : ((PolylineAnnotation) a).getPoints());
                for (List<PointF> line : lines) {
                    Path path = new Path();
                    for (int i = 0; i < line.size(); i++) {
                        float[] p = {line.get(i).x, line.get(i).y};
                        pdfToCanvas.mapPoints(p);
                        if (i == 0) path.moveTo(p[0], p[1]); else path.lineTo(p[0], p[1]);
                    }
                    if (a instanceof PolygonAnnotation) path.close();
                    canvas.drawPath(path, paint);
                }
                continue;
            }
            if (a.getFillColor() != 0) {
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(a.getFillColor());
                paint.setAlpha(alpha);
                if (a.getType() == com.pspdfkit.annotations.AnnotationType.CIRCLE) canvas.drawOval(box, paint);
                else canvas.drawRect(box, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(Math.max(1f, a.getBorderWidth() * scale));
            paint.setColor(a.getBorderColor());
            paint.setAlpha(alpha);
            if (a.getType() == com.pspdfkit.annotations.AnnotationType.CIRCLE) canvas.drawOval(box, paint);
            else if (!(a instanceof FreeTextAnnotation) || a.getBorderWidth() > 0) canvas.drawRect(box, paint);
            if (a instanceof FreeTextAnnotation && a.getContents() != null) {
                FreeTextAnnotation text = (FreeTextAnnotation) a;
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(text.getTextStrokeColor());
                paint.setAlpha(alpha);
                paint.setTextSize(text.getTextSize() * scale);
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(text.getContents(), box.centerX(), box.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
                paint.setTextAlign(Paint.Align.LEFT);
            }
        }
        paint.setColor(Color.BLACK);
    }

    /** Matrix from PDF page coordinates (origin bottom left) to a width x height area at (x, y). */
    public static Matrix pdfToCanvas(float pageWidth, float pageHeight, float x, float y, float width, float height) {
        Matrix matrix = new Matrix();
        matrix.setScale(width / pageWidth, -height / pageHeight);
        matrix.postTranslate(x, y + height);
        return matrix;
    }
}
