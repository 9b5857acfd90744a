// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsColor extends FbsTable {
    private final long value;

    public FbsColor(long value) { this.value = value; }

    public long value() { return value; }
}
