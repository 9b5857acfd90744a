// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document;

public class DocumentSaveOptions {
    private boolean incremental = true;

    public boolean isIncremental() { return incremental; }

    public void setIncremental(boolean incremental) { this.incremental = incremental; }
}
