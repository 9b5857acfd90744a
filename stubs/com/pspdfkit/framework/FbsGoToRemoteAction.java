// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsGoToRemoteAction extends FbsTable {
    private String path;
    private long pageIndex;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsGoToRemoteAction() {}

    public FbsGoToRemoteAction(String path, long pageIndex) {
        this.path = path;
        this.pageIndex = pageIndex;
    }

    public String getPath() { return path; }

    public long getPageIndex() { return pageIndex; }

    public static int createGoToRemoteAction(FbsBuilder builder, int pathOffset, int pageIndex) {
        return builder.add(new FbsGoToRemoteAction(builder.getString(pathOffset), pageIndex));
    }
}
