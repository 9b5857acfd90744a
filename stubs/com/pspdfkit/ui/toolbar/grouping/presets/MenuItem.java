// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar.grouping.presets;

/** A toolbar slot of a grouping preset: an item id, and the ids grouped under it if any. */
public class MenuItem {
    public final int id;
    public final int[] subItemIds;

    public MenuItem(int id) {
        this(id, null);
    }

    public MenuItem(int id, int[] subItemIds) {
        this.id = id;
        this.subItemIds = subItemIds == null ? null : subItemIds.clone();
    }
}
