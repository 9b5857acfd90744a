// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

public final class NativeDocumentSaveOptions {
    private final boolean incremental;

    public NativeDocumentSaveOptions(boolean incremental) { this.incremental = incremental; }

    public boolean isIncremental() { return incremental; }
}
