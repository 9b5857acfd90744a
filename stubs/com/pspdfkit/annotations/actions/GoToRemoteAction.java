// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class GoToRemoteAction extends Action {
    private final int pageIndex;
    private final String pdfPath;

    public GoToRemoteAction(int pageIndex, String pdfPath, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    @Override
    public ActionType getType() {
        return ActionType.GOTO_REMOTE;
    }
}
