// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class UriAction extends Action {
    private final String uri;

    public UriAction(String uri, List<Action> subActions) {
        super(subActions);
        this.uri = uri;
    }

    public String getUri() {
        return uri;
    }

    @Override
    public ActionType getType() {
        return ActionType.URI;
    }
}
