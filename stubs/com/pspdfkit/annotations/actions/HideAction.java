// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class HideAction extends Action {
    private final boolean hide;
    private final List<Integer> annotationObjectNumbers;
    private final List<String> annotationNames;

    public HideAction(boolean hide, List<Integer> annotationObjectNumbers, List<String> annotationNames, List<Action> subActions) {
        super(subActions);
        this.hide = hide;
        this.annotationObjectNumbers = annotationObjectNumbers;
        this.annotationNames = annotationNames;
    }

    public boolean isHide() {
        return hide;
    }

    public List<Integer> getAnnotationObjectNumbers() {
        return annotationObjectNumbers;
    }

    public List<String> getAnnotationNames() {
        return annotationNames;
    }

    @Override
    public ActionType getType() {
        return ActionType.HIDE;
    }
}
