// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Arrays;
import java.util.Collections;

public class LineAnnotation extends BaseLineAnnotation {

    public LineAnnotation(int pageIndex, PointF start, PointF end) {
        super(pageIndex);
        setPoints(start, end);
    }

    public LineAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.LINE;
    }

    public void setPoints(PointF start, PointF end) {
        setPointLists(Collections.singletonList(Arrays.asList(start, end)));
    }

    /** Start and end point. */
    public java.util.List<PointF> getPoints() {
        java.util.List<java.util.List<PointF>> lines = getPointLists();
        return lines.isEmpty() ? Collections.<PointF>emptyList() : lines.get(0);
    }
}
