// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Same order as MediaWindowType. */
public enum NativeMediaWindowType {
    USE_ANNOTATION_RECTANGLE, FLOATING_WINDOW, FULLSCREEN, HIDDEN
}
