// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations;

public enum BorderStyle {
    NONE, SOLID, DASHED, BEVELED, INSET, UNDERLINE
}
