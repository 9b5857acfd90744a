// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.PointF;
import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** An annotation made of point lists (ink strokes, a line, a polygon); the box encloses the points. */
public abstract class BaseLineAnnotation extends Annotation {

    protected BaseLineAnnotation(int pageIndex) {
        super(pageIndex);
    }

    protected BaseLineAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    protected List<List<PointF>> getPointLists() {
        return get(AnnotationProperties.LINES, new ArrayList<List<PointF>>());
    }

    protected void setPointLists(List<List<PointF>> lines) {
        set(AnnotationProperties.LINES, lines);
        RectF box = null;
        for (List<PointF> line : lines) {
            for (PointF p : line) {
                if (box == null) box = new RectF(p.x, p.y, p.x, p.y); else box.union(p.x, p.y);
            }
        }
        if (box != null) {
            float pad = getBorderWidth() / 2;
            setBoundingBox(new RectF(box.left - pad, box.bottom + pad, box.right + pad, box.top - pad));
        }
    }
}
