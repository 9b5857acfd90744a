// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.ArrayList;
import java.util.List;

/** Markup over text lines; the bounding box is the union of the rects. */
public abstract class TextMarkupAnnotation extends Annotation {

    protected TextMarkupAnnotation(int pageIndex, List<RectF> rects) {
        super(pageIndex);
        setRects(rects);
    }

    protected TextMarkupAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    /** Copies of the rects. */
    public List<RectF> getRects() {
        return get(AnnotationProperties.RECTS, new ArrayList<RectF>());
    }

    public void setRects(List<RectF> rects) {
        set(AnnotationProperties.RECTS, new ArrayList<>(rects));
        RectF union = null;
        for (RectF rect : rects) {
            RectF sorted = new RectF(rect);
            sorted.sort();
            if (union == null) union = sorted; else union.union(sorted);
        }
        if (union != null) setBoundingBox(new RectF(union.left, union.bottom, union.right, union.top));
    }
}
