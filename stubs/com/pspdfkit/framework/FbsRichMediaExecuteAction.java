// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsRichMediaExecuteAction extends FbsTable {
    private FbsRichMediaScript script;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsRichMediaExecuteAction() {}

    public FbsRichMediaExecuteAction(FbsRichMediaScript script) {
        this.script = script;
    }

    public FbsRichMediaScript getScript() { return script; }
}
