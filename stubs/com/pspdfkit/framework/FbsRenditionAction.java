// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsRenditionAction extends FbsTable {
    private int actionType;
    private FbsRendition rendition;
    private String renditionScript;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsRenditionAction() {}

    public FbsRenditionAction(int actionType, FbsRendition rendition, String renditionScript) {
        this.actionType = actionType;
        this.rendition = rendition;
        this.renditionScript = renditionScript;
    }

    public int getActionType() { return actionType; }

    public FbsRendition getRendition() { return rendition; }

    public String getRenditionScript() { return renditionScript; }
}
