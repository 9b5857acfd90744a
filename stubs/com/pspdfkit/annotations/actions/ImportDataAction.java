// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

import java.util.List;

public class ImportDataAction extends Action {

    public ImportDataAction(List<Action> subActions) {
        super(subActions);
    }

    @Override
    public ActionType getType() {
        return ActionType.IMPORT_DATA;
    }
}
