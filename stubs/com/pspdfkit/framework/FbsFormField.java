// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsFormField extends FbsTable {
    private final String name;

    public FbsFormField(String name) {
        this.name = name;
    }

    public String getName() { return name; }
}
