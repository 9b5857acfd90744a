// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar;

import android.content.Context;
import android.widget.LinearLayout;

import com.pspdfkit.ui.toolbar.grouping.MenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

/** A toolbar shown while a mode (e.g. annotation creation) runs: a list of menu items and how to group them. */
public class ContextualToolbar extends LinearLayout {
    private List<ContextualToolbarMenuItem> menuItems = new ArrayList<>();
    private MenuItemGroupingRule groupingRule;

    public ContextualToolbar(Context context) {
        super(context);
    }

    /** A new list of the items. */
    public List<ContextualToolbarMenuItem> getMenuItems() { return new ArrayList<>(menuItems); }

    public void setMenuItems(List<ContextualToolbarMenuItem> items) { menuItems = new ArrayList<>(items); }

    public void setMenuItemGroupingRule(MenuItemGroupingRule rule) { groupingRule = rule; }
}
