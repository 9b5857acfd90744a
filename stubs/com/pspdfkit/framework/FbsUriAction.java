// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsUriAction extends FbsTable {
    private String uri;

    /** An empty table, naming the kind to read with FbsAction.getTable. */
    public FbsUriAction() {}

    public FbsUriAction(String uri) {
        this.uri = uri;
    }

    public String getUri() { return uri; }

    public static int createUriAction(FbsBuilder builder, int uriOffset) {
        return builder.add(new FbsUriAction(builder.getString(uriOffset)));
    }
}
