// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration.activity;

import android.content.Context;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;

import java.io.Serializable;
import java.util.List;

/** What a PdfActivity shows (its layout, menus, title, interface mode) and its document configuration. */
public class PdfActivityConfiguration implements Serializable {
    private PdfConfiguration configuration;
    private int layout;
    private boolean settingsMenuEnabled = true;
    private boolean shareEnabled;
    private boolean documentTitleOverlayEnabled = true;
    private String title;
    private boolean annotationListEnabled = true;
    private boolean bookmarkEditingEnabled = true;
    private boolean bookmarkListEnabled = true;
    private boolean outlineEnabled = true;
    private boolean printingEnabled = true;
    private boolean searchEnabled = true;
    private boolean restoreLastViewedPage = true;
    private UserInterfaceViewMode userInterfaceViewMode = UserInterfaceViewMode.USER_INTERFACE_VIEW_MODE_AUTOMATIC;

    public PdfConfiguration getConfiguration() { return configuration; }

    /** The activity's layout resource, 0 for the default one. */
    public int getLayout() { return layout; }

    public boolean isSettingsMenuEnabled() { return settingsMenuEnabled; }

    public boolean isShareEnabled() { return shareEnabled; }

    public boolean isDocumentTitleOverlayEnabled() { return documentTitleOverlayEnabled; }

    public String getTitle() { return title; }

    public boolean isAnnotationListEnabled() { return annotationListEnabled; }

    public boolean isBookmarkEditingEnabled() { return bookmarkEditingEnabled; }

    public boolean isBookmarkListEnabled() { return bookmarkListEnabled; }

    public boolean isOutlineEnabled() { return outlineEnabled; }

    public boolean isPrintingEnabled() { return printingEnabled; }

    public boolean isSearchEnabled() { return searchEnabled; }

    public boolean isRestoreLastViewedPage() { return restoreLastViewedPage; }

    public UserInterfaceViewMode getUserInterfaceViewMode() { return userInterfaceViewMode; }

    public static class Builder {
        private final PdfActivityConfiguration c = new PdfActivityConfiguration();
        private final PdfConfiguration.Builder values = new PdfConfiguration.Builder();

        public Builder(Context context) {}

        public Builder editableAnnotationTypes(List<AnnotationType> types) {
            values.editableAnnotationTypes(types);
            return this;
        }

        public Builder autosaveEnabled(boolean enabled) { values.autosaveEnabled(enabled); return this; }

        public Builder restoreLastViewedPage(boolean restore) { c.restoreLastViewedPage = restore; return this; }

        public Builder setAnnotationNoteHintingEnabled(boolean enabled) { values.setAnnotationNoteHintingEnabled(enabled); return this; }

        public Builder layout(int layoutRes) { c.layout = layoutRes; return this; }

        public Builder hideSettingsMenu() { c.settingsMenuEnabled = false; return this; }

        public Builder undoEnabled(boolean enabled) { values.undoEnabled(enabled); return this; }

        public Builder redoEnabled(boolean enabled) { values.redoEnabled(enabled); return this; }

        public Builder disableCopyPaste() { values.textSharingEnabled(false); return this; }

        public Builder scrollDirection(PageScrollDirection direction) { values.scrollDirection(direction); return this; }

        public Builder fitMode(PageFitMode mode) { values.fitMode(mode); return this; }

        public Builder setUserInterfaceViewMode(UserInterfaceViewMode mode) { c.userInterfaceViewMode = mode; return this; }

        public Builder enableShare() { c.shareEnabled = true; return this; }

        public Builder hideDocumentTitleOverlay() { c.documentTitleOverlayEnabled = false; return this; }

        public Builder title(String title) { c.title = title; return this; }

        public Builder disableAnnotationList() { c.annotationListEnabled = false; return this; }

        public Builder disableAnnotationEditing() { values.annotationEditingEnabled(false); return this; }

        public Builder disableBookmarkEditing() { c.bookmarkEditingEnabled = false; return this; }

        public Builder disableBookmarkList() { c.bookmarkListEnabled = false; return this; }

        public Builder disableFormEditing() { values.formEditingEnabled(false); return this; }

        public Builder disableOutline() { c.outlineEnabled = false; return this; }

        public Builder disablePrinting() { c.printingEnabled = false; return this; }

        public Builder disableSearch() { c.searchEnabled = false; return this; }

        /**
         * Every call returns the same object, holding the same PdfConfiguration, so setters used
         * after build() change configurations already handed out; in the SDK, built configurations
         * do not change when the builder is used again.
         */
        public PdfActivityConfiguration build() {
            c.configuration = values.build();
            return c;
        }
    }
}
