// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

/** Gives the document core the app's texts for its own strings. */
public abstract class NativeLocalizationService {
    public abstract String getLocalizedString(NativeLocalizableString key);
}
