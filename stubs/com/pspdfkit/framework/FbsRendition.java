// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

public final class FbsRendition extends FbsTable {
    private final String mediaId;
    private final int screenId;

    public FbsRendition(String mediaId, int screenId) {
        this.mediaId = mediaId;
        this.screenId = screenId;
    }

    public String getMediaId() { return mediaId; }

    public int getScreenId() { return screenId; }
}
