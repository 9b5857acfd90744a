// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class ResetFormAction extends Action {
    private final List<String> fieldNames;
    private final boolean shouldReset;

    public ResetFormAction(List<String> fieldNames, boolean shouldReset, List<Action> subActions) {
        super(subActions);
        this.fieldNames = fieldNames;
        this.shouldReset = shouldReset;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public boolean getShouldReset() {
        return shouldReset;
    }

    @Override
    public ActionType getType() {
        return ActionType.RESET_FORM;
    }
}
