// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.Collections;
import java.util.List;

public class PolylineAnnotation extends BaseLineAnnotation {

    public PolylineAnnotation(int pageIndex, List<PointF> points) {
        super(pageIndex);
        setPoints(points);
    }

    public PolylineAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.POLYLINE;
    }

    public void setPoints(List<PointF> points) {
        setPointLists(Collections.singletonList(points));
    }

    public List<PointF> getPoints() {
        List<List<PointF>> lines = getPointLists();
        return lines.isEmpty() ? Collections.<PointF>emptyList() : lines.get(0);
    }
}
