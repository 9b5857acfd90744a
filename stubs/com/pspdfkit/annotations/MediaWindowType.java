// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

/** Same order as NativeMediaWindowType. */
public enum MediaWindowType {
    USE_ANNOTATION_RECTANGLE, FLOATING_WINDOW, FULLSCREEN, HIDDEN
}
