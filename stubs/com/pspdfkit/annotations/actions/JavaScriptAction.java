// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class JavaScriptAction extends Action {
    private final String script;

    public JavaScriptAction(String script, List<Action> subActions) {
        super(subActions);
        this.script = script;
    }

    public String getScript() {
        return script;
    }

    @Override
    public ActionType getType() {
        return ActionType.JAVASCRIPT;
    }
}
