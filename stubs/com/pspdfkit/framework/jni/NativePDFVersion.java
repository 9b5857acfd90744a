// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.jni;

public final class NativePDFVersion {
    private final int majorVersion;
    private final int minorVersion;

    public NativePDFVersion(int majorVersion, int minorVersion) {
        this.majorVersion = majorVersion;
        this.minorVersion = minorVersion;
    }

    public int getMajorVersion() { return majorVersion; }

    public int getMinorVersion() { return minorVersion; }
}
