// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class LaunchAction extends Action {
    private final String path;

    public LaunchAction(String path, List<Action> subActions) {
        super(subActions);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    @Override
    public ActionType getType() {
        return ActionType.LAUNCH;
    }
}
