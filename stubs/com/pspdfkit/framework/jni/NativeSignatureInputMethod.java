// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Input method of a signature. */
public enum NativeSignatureInputMethod {
    FINGER, THIRDPARTYSTYLUS, MOUSE, APPLEPENCIL
}
