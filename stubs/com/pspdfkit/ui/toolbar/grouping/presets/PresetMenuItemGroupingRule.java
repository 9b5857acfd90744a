// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar.grouping.presets;

import android.content.Context;

import com.pspdfkit.ui.toolbar.ContextualToolbarMenuItem;
import com.pspdfkit.ui.toolbar.grouping.MenuItemGroupingRule;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups toolbar items by the preset the subclass gives for the capacity: each preset slot keeps its own item
 * (a group slot stands for its first sub item that the toolbar has); an empty preset keeps the items as they are.
 */
public abstract class PresetMenuItemGroupingRule implements MenuItemGroupingRule {
    protected final Context context;

    public PresetMenuItemGroupingRule(Context context) {
        this.context = context;
    }

    public abstract List<MenuItem> getGroupPreset(int capacity, int itemsCount);

    @Override
    public List<ContextualToolbarMenuItem> groupMenuItems(List<ContextualToolbarMenuItem> items, int capacity) {
        List<MenuItem> preset = getGroupPreset(capacity, items.size());
        if (preset.isEmpty()) return new ArrayList<>(items);
        List<ContextualToolbarMenuItem> grouped = new ArrayList<>();
        for (MenuItem slot : preset) {
            ContextualToolbarMenuItem item = find(items, slot.id);
            if (item == null && slot.subItemIds != null) {
                for (int subId : slot.subItemIds) if ((item = find(items, subId)) != null) break;
            }
            if (item != null) grouped.add(item);
        }
        return grouped;
    }

    private static ContextualToolbarMenuItem find(List<ContextualToolbarMenuItem> items, int id) {
        for (ContextualToolbarMenuItem item : items) if (item.getId() == id) return item;
        return null;
    }
}
