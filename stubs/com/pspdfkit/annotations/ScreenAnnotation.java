// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

import com.pspdfkit.framework.bi;
import com.pspdfkit.framework.jni.NativeAnnotation;

public class ScreenAnnotation extends Annotation {
    /** Id of the annotation's resource in the document (image, media). */
    private final String resourceId;

    public ScreenAnnotation(bi properties, String resourceId, NativeAnnotation nativeAnnotation) {
        super(properties, nativeAnnotation);
        this.resourceId = resourceId;
    }

    public String getResourceId() {
        return resourceId;
    }

    @Override
    public AnnotationType getType() {
        return AnnotationType.SCREEN;
    }
}
