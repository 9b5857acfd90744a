// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Matrix;
import android.graphics.RectF;

/** Conversions between PDF page coordinates and view coordinates through a pdf-to-view matrix. */
public final class MatrixUtils {
    public static void toPdfRectInPlace(RectF rect, Matrix pdfToView) {
        toPdfRect(rect, rect, pdfToView);
    }

    public static void toPdfRect(RectF viewRect, RectF out, Matrix pdfToView) {
        Matrix viewToPdf = new Matrix();
        pdfToView.invert(viewToPdf);
        float[] points = {viewRect.left, viewRect.top, viewRect.right, viewRect.bottom};
        viewToPdf.mapPoints(points);
        out.set(points[0], points[1], points[2], points[3]);
    }

    public static float pdfToView(float value, Matrix pdfToView) {
        return pdfToView.mapRadius(value);
    }

    public static float viewToPdf(float value, Matrix pdfToView) {
        Matrix viewToPdf = new Matrix();
        pdfToView.invert(viewToPdf);
        return viewToPdf.mapRadius(value);
    }
}
