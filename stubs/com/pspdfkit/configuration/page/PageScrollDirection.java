// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration.page;

public enum PageScrollDirection { HORIZONTAL, VERTICAL }
