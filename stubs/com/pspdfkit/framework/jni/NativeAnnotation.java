// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** The document core's handle of one annotation. */
public final class NativeAnnotation {
    private final NativeAnnotationType annotationType;

    public NativeAnnotation(NativeAnnotationType annotationType) {
        this.annotationType = annotationType;
    }

    public NativeAnnotationType getAnnotationType() { return annotationType; }
}
