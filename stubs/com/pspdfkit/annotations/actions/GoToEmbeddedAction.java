// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class GoToEmbeddedAction extends Action {
    private final int pageIndex;
    private final String pdfPath;
    private final boolean newWindow;

    public GoToEmbeddedAction(int pageIndex, String pdfPath, boolean newWindow, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
        this.pdfPath = pdfPath;
        this.newWindow = newWindow;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public String getPdfPath() {
        return pdfPath;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    @Override
    public ActionType getType() {
        return ActionType.GOTO_EMBEDDED;
    }
}
