// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsGoToEmbeddedAction extends FbsTable {
    private boolean newWindow;
    private String pdfPath;
    private long pageIndex;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsGoToEmbeddedAction() {}

    public FbsGoToEmbeddedAction(boolean newWindow, String pdfPath, long pageIndex) {
        this.newWindow = newWindow;
        this.pdfPath = pdfPath;
        this.pageIndex = pageIndex;
    }

    public boolean isNewWindow() { return newWindow; }

    public String getPdfPath() { return pdfPath; }

    public long getPageIndex() { return pageIndex; }

    public static int createGoToEmbeddedAction(FbsBuilder builder, boolean newWindow, int pdfPathOffset, int pageIndex) {
        return builder.add(new FbsGoToEmbeddedAction(newWindow, builder.getString(pdfPathOffset), pageIndex));
    }
}
