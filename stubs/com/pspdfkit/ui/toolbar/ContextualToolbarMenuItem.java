// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.toolbar;

/** An item of a contextual toolbar: an id and its title. */
public class ContextualToolbarMenuItem {
    private final int id;
    private final String title;

    public ContextualToolbarMenuItem(int id, String title) {
        this.id = id;
        this.title = title;
    }

    public int getId() { return id; }

    public String getTitle() { return title; }
}
