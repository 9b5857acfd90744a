// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A PDF action with its sub actions (an empty list when it has none). */
public abstract class Action {
    private final List<Action> subActions;

    protected Action(List<Action> subActions) {
        this.subActions = subActions == null ? Collections.<Action>emptyList()
                : Collections.unmodifiableList(new ArrayList<>(subActions));
    }

    public List<Action> getSubActions() {
        return subActions;
    }

    public abstract ActionType getType();
}
