// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration.activity;

public enum UserInterfaceViewMode {
    USER_INTERFACE_VIEW_MODE_AUTOMATIC, USER_INTERFACE_VIEW_MODE_AUTOMATIC_BORDER_PAGES,
    USER_INTERFACE_VIEW_MODE_VISIBLE, USER_INTERFACE_VIEW_MODE_HIDDEN
}
