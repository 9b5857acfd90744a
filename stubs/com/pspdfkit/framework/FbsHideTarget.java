// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsHideTarget extends FbsTable {
    private final int objectNumber;
    private final String name;

    public FbsHideTarget(int objectNumber, String name) {
        this.objectNumber = objectNumber;
        this.name = name;
    }

    public int getObjectNumber() { return objectNumber; }

    public String getName() { return name; }
}
