// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.PointF;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

import java.util.List;

public class InkAnnotation extends BaseLineAnnotation {

    public InkAnnotation(int pageIndex) {
        super(pageIndex);
    }

    public InkAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.INK;
    }

    /** Copies of the strokes, each a list of PDF page points. */
    public List<List<PointF>> getLines() { return getPointLists(); }

    public void setLines(List<List<PointF>> lines) { setPointLists(lines); }
}
