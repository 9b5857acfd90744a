// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.inspector;

import android.view.View;

/** One row of a property inspector. */
public interface PropertyInspectorView {
    View getView();
}
