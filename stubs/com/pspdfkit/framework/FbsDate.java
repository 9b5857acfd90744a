// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Seconds since the epoch. */
public final class FbsDate extends FbsTable {
    private final long value;

    public FbsDate(long value) { this.value = value; }

    public long value() { return value; }
}
