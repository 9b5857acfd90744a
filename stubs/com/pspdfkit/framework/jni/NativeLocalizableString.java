// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Strings the document core asks the app to localize. */
public enum NativeLocalizableString {
    DIGITALLYSIGNEDBY, SIGN, SIGNED, SIGNATUREDATE, SIGNATUREREASON, SIGNATURELOCATION
}
