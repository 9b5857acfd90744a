// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.framework.jni.NativeDocument;

/** Document holder as DocumentMetadata uses it (name kept as the callers write it). */
public final class ch {
    private final NativeDocument nativeDocument;

    public ch(NativeDocument nativeDocument) {
        this.nativeDocument = nativeDocument;
    }

    public NativeDocument p() {
        return nativeDocument;
    }
}
