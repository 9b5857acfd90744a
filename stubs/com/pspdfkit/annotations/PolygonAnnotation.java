// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Collections;
import java.util.List;

public class PolygonAnnotation extends BaseLineAnnotation {

    public PolygonAnnotation(int pageIndex, List<PointF> points) {
        super(pageIndex);
        setPoints(points);
    }

    public PolygonAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYGON;
    }

    public void setPoints(List<PointF> points) {
        setPointLists(Collections.singletonList(points));
    }

    public List<PointF> getPoints() {
        List<List<PointF>> lines = getPointLists();
        return lines.isEmpty() ? Collections.<PointF>emptyList() : lines.get(0);
    }
}
