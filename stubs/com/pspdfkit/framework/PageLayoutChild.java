// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import com.pspdfkit.framework.views.page.PageLayout;

/** A view placed inside a page's layout. */
public interface PageLayoutChild {
    PageLayout getParentView();
}
