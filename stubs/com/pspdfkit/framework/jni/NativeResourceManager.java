// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

public interface NativeResourceManager {
    /** Id of the resource (image, media) the annotation shows, or null. */
    String findResource(NativeAnnotation annotation);
}
