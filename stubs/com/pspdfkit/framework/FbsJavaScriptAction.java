// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsJavaScriptAction extends FbsTable {
    private String script;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsJavaScriptAction() {}

    public FbsJavaScriptAction(String script) {
        this.script = script;
    }

    public String getScript() { return script; }
}
