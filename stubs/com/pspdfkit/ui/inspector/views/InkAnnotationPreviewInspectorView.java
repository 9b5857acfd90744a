// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.inspector.views;

import android.content.Context;
import android.view.View;

import com.pspdfkit.ui.inspector.PropertyInspectorView;

/** Inspector row that previews a ink annotation with the chosen properties. */
public class InkAnnotationPreviewInspectorView extends View implements PropertyInspectorView {
    public InkAnnotationPreviewInspectorView(Context context) {
        super(context);
    }

    @Override
    public View getView() {
        return this;
    }
}
