// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

public class RenditionAction extends Action {

    public enum RenditionActionType {
        PLAY_STOP, STOP, PAUSE, RESUME, PLAY, UNKNOWN;

        /** The PDF /OP value (-1 for none). */
        public static RenditionActionType fromValue(int value) {
            return value >= 0 && value < UNKNOWN.ordinal() ? values()[value] : UNKNOWN;
        }
    }

    private final RenditionActionType renditionActionType;
    private final String mediaId;
    private final int screenAnnotationObjectNumber;
    private final String javaScript;

    public RenditionAction(RenditionActionType renditionActionType, String mediaId, int screenAnnotationObjectNumber,
                           String javaScript) {
        super(null);
        this.renditionActionType = renditionActionType;
        this.mediaId = mediaId;
        this.screenAnnotationObjectNumber = screenAnnotationObjectNumber;
        this.javaScript = javaScript;
    }

    public RenditionActionType getRenditionActionType() { return renditionActionType; }

    public String getMediaId() { return mediaId; }

    public int getScreenAnnotationObjectNumber() { return screenAnnotationObjectNumber; }

    public String getJavaScript() { return javaScript; }

    @Override
    public ActionType getType() {
        return ActionType.RENDITION;
    }
}
