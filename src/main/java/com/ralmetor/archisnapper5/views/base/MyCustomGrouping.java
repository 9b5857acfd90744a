package com.ralmetor.archisnapper5.views.base;

import android.content.Context;

import com.pspdfkit.ui.toolbar.grouping.presets.MenuItem;
import com.pspdfkit.ui.toolbar.grouping.presets.PresetMenuItemGroupingRule;
import com.ralmetor.archisnapper5.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Custom menu item grouping rule implementation that can be used to group the annotation
 * creation toolbar items in different ways, depending on the toolbar capacity (number of
 * toolbar items that fit).
 */
public class MyCustomGrouping extends PresetMenuItemGroupingRule {

    private static final List<MenuItem> NINE_ITEMS_GROUPING;
    /**
     * Both presets are built once and the same list instances are returned on every call, so
     * changing a returned list changes the preset for later calls.
     */
    private static final List<MenuItem> FOUR_ITEMS_GROUPING = new ArrayList<>(4);

    static {
        // 4 items - the drawing tools are grouped under 'markup'.
        FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_markup,
                new int[]{R.id.pspdf__annotation_creation_toolbar_item_ink,
                R.id.pspdf__annotation_creation_toolbar_item_circle,
                R.id.pspdf__annotation_creation_toolbar_item_polygon,
                R.id.pspdf__annotation_creation_toolbar_item_line,
                R.id.pspdf__annotation_creation_toolbar_item_freetext,
                R.id.pspdf__annotation_creation_toolbar_item_eraser}));
        // Picker, undo and redo stay separate, so the markup group plus these three make four
        // items.
        FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
        FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo));
        FOUR_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo));

        // 9 items
        NINE_ITEMS_GROUPING = new ArrayList<>(9);
        // Six drawing tools plus picker, undo and redo make nine items, in the order added here.
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_circle));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_ink));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_polygon));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_line));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_freetext));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_eraser));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_picker));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_undo));
        NINE_ITEMS_GROUPING.add(new MenuItem(R.id.pspdf__annotation_creation_toolbar_item_redo));
    }

    public MyCustomGrouping(Context context) {super(context);}

    @Override
    public List<MenuItem> getGroupPreset(int capacity, int itemsCount) {
        // Fewer than four slots gets a new empty list, so no preset grouping applies.
        if (capacity < 4) {
            return new ArrayList<>(0);
        } else if (capacity < 9) { // Not enough space for every tool, so group them under 'markup'.
            return FOUR_ITEMS_GROUPING;
        } else { // Every annotation tool gets its own item.
            return NINE_ITEMS_GROUPING;
        }
    }

}
