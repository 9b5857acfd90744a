// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

/** The view that shows a page's rendering (the stand-in renders no page content). */
public class PageRenderView extends View {

    public interface OnPageRenderedListener {
        void onPageRendered(PageRenderView pageRenderView, int pageIndex);
    }

    public PageRenderView(Context context) {
        super(context);
    }
}
