// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Names of the action union's type tags. */
public final class FbsActionTypes {
    private static final String[] NAMES = {"NONE", "GoToAction", "GoToRemoteAction", "GoToEmbeddedAction",
            "LaunchAction", "ThreadAction", "UriAction", "SoundAction", "MovieAction", "HideAction", "NamedAction",
            "SubmitFormAction", "ResetFormAction", "ImportDataAction", "JavaScriptAction", "SetOCGStateAction",
            "RenditionAction", "TransAction", "GoTo3DViewAction", "RichMediaExecuteAction"};

    public static String toName(int type) {
        return type >= 0 && type < NAMES.length ? NAMES[type] : "Unknown(" + type + ")";
    }
}
