// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar.grouping;

import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;

import java.util.List;

/** Decides how a toolbar's items are grouped when only {@code capacity} of them fit. */
public interface MenuItemGroupingRule {
    List<ContextualToolbarMenuItem> groupMenuItems(List<ContextualToolbarMenuItem> items, int capacity);
}
