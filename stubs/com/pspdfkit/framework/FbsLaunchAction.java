// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsLaunchAction extends FbsTable {
    private String path;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsLaunchAction() {}

    public FbsLaunchAction(String path) {
        this.path = path;
    }

    public String getPath() { return path; }

    public static int createLaunchAction(FbsBuilder builder, int pathOffset) {
        return builder.add(new FbsLaunchAction(builder.getString(pathOffset)));
    }
}
