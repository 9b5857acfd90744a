// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.RectF;

import com.pspdfkit.framework.AnnotationProperties;
import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class FreeTextAnnotation extends Annotation {

    public FreeTextAnnotation(int pageIndex, RectF rect, String contents) {
        super(pageIndex);
        setBoundingBox(rect);
        setContents(contents);
    }

    public FreeTextAnnotation(bi properties, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.FREETEXT;
    }

    public float getTextSize() { return get(AnnotationProperties.TEXT_SIZE, 12f); }

    public void setTextSize(float size) { set(AnnotationProperties.TEXT_SIZE, size); }

    public int getTextStrokeColor() { return get(AnnotationProperties.TEXT_STROKE_COLOR, 0xff000000); }

    public void setTextStrokeColor(int color) { set(AnnotationProperties.TEXT_STROKE_COLOR, color); }
}
