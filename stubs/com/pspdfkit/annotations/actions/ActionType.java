// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

public enum ActionType {
    GOTO, GOTO_REMOTE, GOTO_EMBEDDED, LAUNCH, URI, HIDE, NAMED, SUBMIT_FORM, RESET_FORM, IMPORT_DATA, JAVASCRIPT,
    RENDITION, RICH_MEDIA_EXECUTE
}
