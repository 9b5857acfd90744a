// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;
import android.graphics.RectF;
import java.util.List;

public class StrikeOutAnnotation extends TextMarkupAnnotation {
    public StrikeOutAnnotation(int pageIndex, List<RectF> rects) {
        super(pageIndex, rects);
    }

    public StrikeOutAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.STRIKEOUT;
    }
}
