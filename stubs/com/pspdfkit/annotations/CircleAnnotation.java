// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;
import android.graphics.RectF;

public class CircleAnnotation extends Annotation {
    public CircleAnnotation(int pageIndex, RectF rect) {
        super(pageIndex);
        setBoundingBox(rect);
    }

    public CircleAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.CIRCLE;
    }
}
