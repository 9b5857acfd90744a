// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;
import android.graphics.RectF;
import java.util.List;

public class UnderlineAnnotation extends TextMarkupAnnotation {
    public UnderlineAnnotation(int pageIndex, List<RectF> rects) {
        super(pageIndex, rects);
    }

    public UnderlineAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.UNDERLINE;
    }
}
