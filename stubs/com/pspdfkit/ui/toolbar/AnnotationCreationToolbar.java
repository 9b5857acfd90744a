// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar;

import android.content.Context;

/** The toolbar of annotation creation mode: one item per creation tool. */
public class AnnotationCreationToolbar extends ContextualToolbar {
    public AnnotationCreationToolbar(Context context) {
        super(context);
    }
}
