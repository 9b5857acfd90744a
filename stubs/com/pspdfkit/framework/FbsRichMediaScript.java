// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsRichMediaScript extends FbsTable {
    private final String content;
    private final String type;

    public FbsRichMediaScript(String content, String type) {
        this.content = content;
        this.type = type;
    }

    public String getContent() { return content; }

    public String getType() { return type; }
}
