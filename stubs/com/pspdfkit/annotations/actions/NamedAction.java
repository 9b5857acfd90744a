// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class NamedAction extends Action {
    private final NamedActionType namedActionType;
    private final String actionString;

    public NamedAction(NamedActionType namedActionType, String actionString, List<Action> subActions) {
        super(subActions);
        this.namedActionType = namedActionType;
        this.actionString = actionString;
    }

    public NamedActionType getNamedActionType() {
        return namedActionType;
    }

    public String getActionString() {
        return actionString;
    }

    @Override
    public ActionType getType() {
        return ActionType.NAMED;
    }

    public enum NamedActionType {
        NEXTPAGE, PREVIOUSPAGE, FIRSTPAGE, LASTPAGE, GOBACK, GOFORWARD, GOTOPAGE, FIND, PRINT, OUTLINE, SEARCH,
        BRIGHTNESS, ZOOMIN, ZOOMOUT, SAVEAS, INFO, UNKNOWN
    }
}
