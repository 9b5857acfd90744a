// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import android.graphics.Bitmap;
import android.graphics.RectF;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class StampAnnotation extends Annotation {
    /** Id of the annotation's resource in the document (image, media). */
    private final String resourceId;

    public StampAnnotation(bi properties, String resourceId, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
        this.resourceId = resourceId;
    }

    private Bitmap bitmap;

    public StampAnnotation(int pageIndex, RectF rect, Bitmap bitmap) {
        super(pageIndex);
        this.resourceId = null;
        this.bitmap = bitmap;
        setBoundingBox(rect);
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.STAMP;
    }
}
