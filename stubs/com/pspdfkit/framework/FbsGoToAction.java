// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsGoToAction extends FbsTable {
    private long pageIndex;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsGoToAction() {}

    public FbsGoToAction(long pageIndex) {
        this.pageIndex = pageIndex;
    }

    public long getPageIndex() { return pageIndex; }

    public static int createGoToAction(FbsBuilder builder, int pageIndex) {
        return builder.add(new FbsGoToAction(pageIndex));
    }
}
