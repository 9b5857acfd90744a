// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

public interface NativeAnnotationManager {
    /** The annotation's serialized properties (empty when it has none). */
    byte[] getProperties(NativeAnnotation annotation);
}
