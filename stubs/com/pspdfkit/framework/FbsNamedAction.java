// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsNamedAction extends FbsTable {
    private String actionString;
    private short namedActionType;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsNamedAction() {}

    public FbsNamedAction(String actionString, short namedActionType) {
        this.actionString = actionString;
        this.namedActionType = namedActionType;
    }

    public String getActionString() { return actionString; }

    public short getNamedActionType() { return namedActionType; }

    public static int createNamedAction(FbsBuilder builder, int actionStringOffset, short namedActionType) {
        return builder.add(new FbsNamedAction(builder.getString(actionStringOffset), namedActionType));
    }
}
