// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class GoToAction extends Action {
    private final int pageIndex;

    public GoToAction(int pageIndex, List<Action> subActions) {
        super(subActions);
        this.pageIndex = pageIndex;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    @Override
    public ActionType getType() {
        return ActionType.GOTO;
    }
}
