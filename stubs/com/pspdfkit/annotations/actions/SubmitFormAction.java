// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class SubmitFormAction extends Action {
    private final String uri;
    private final List<String> fieldNames;
    private final long flags;

    public SubmitFormAction(String uri, List<String> fieldNames, long flags, List<Action> subActions) {
        super(subActions);
        this.uri = uri;
        this.fieldNames = fieldNames;
        this.flags = flags;
    }

    public String getUri() {
        return uri;
    }

    public List<String> getFieldNames() {
        return fieldNames;
    }

    public long getFlags() {
        return flags;
    }

    @Override
    public ActionType getType() {
        return ActionType.SUBMIT_FORM;
    }
}
