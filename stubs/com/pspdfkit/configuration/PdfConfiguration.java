// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration;

import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.configuration.page.PageFitMode;
import com.pspdfkit.configuration.page.PageScrollDirection;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/** How a document is shown and what may be edited in it. */
public class PdfConfiguration implements Serializable {
    final ArrayList<AnnotationType> editableAnnotationTypes = new ArrayList<>();
    boolean autosaveEnabled = true;
    boolean annotationEditingEnabled = true;
    boolean textSharingEnabled = true;
    boolean formEditingEnabled = true;
    boolean undoEnabled = true;
    boolean redoEnabled = true;
    boolean annotationNoteHintingEnabled = true;
    boolean invertColors;
    boolean toGrayscale;
    PageScrollDirection scrollDirection = PageScrollDirection.HORIZONTAL;
    PageFitMode fitMode = PageFitMode.FIT_TO_SCREEN;

    /** Empty means every type may be edited (unless editing is disabled). */
    public List<AnnotationType> getEditableAnnotationTypes() { return new ArrayList<>(editableAnnotationTypes); }

    /** Whether annotations of the type may be created and edited. */
    public boolean isAnnotationEditable(AnnotationType type) {
        return annotationEditingEnabled && type != AnnotationType.NONE
                && (editableAnnotationTypes.isEmpty() || editableAnnotationTypes.contains(type));
    }

    public boolean isAutosaveEnabled() { return autosaveEnabled; }

    public boolean isAnnotationEditingEnabled() { return annotationEditingEnabled; }

    public boolean isTextSharingEnabled() { return textSharingEnabled; }

    public boolean isFormEditingEnabled() { return formEditingEnabled; }

    public boolean isUndoEnabled() { return undoEnabled; }

    public boolean isRedoEnabled() { return redoEnabled; }

    public boolean isAnnotationNoteHintingEnabled() { return annotationNoteHintingEnabled; }

    public boolean isInvertColors() { return invertColors; }

    public boolean isToGrayscale() { return toGrayscale; }

    public PageScrollDirection getScrollDirection() { return scrollDirection; }

    public PageFitMode getFitMode() { return fitMode; }

    public static class Builder {
        private final PdfConfiguration c = new PdfConfiguration();

        public Builder editableAnnotationTypes(List<AnnotationType> types) {
            c.editableAnnotationTypes.clear();
            c.editableAnnotationTypes.addAll(types);
            return this;
        }

        public Builder autosaveEnabled(boolean enabled) { c.autosaveEnabled = enabled; return this; }

        public Builder setAnnotationNoteHintingEnabled(boolean enabled) { c.annotationNoteHintingEnabled = enabled; return this; }

        public Builder undoEnabled(boolean enabled) { c.undoEnabled = enabled; return this; }

        public Builder redoEnabled(boolean enabled) { c.redoEnabled = enabled; return this; }

        public Builder textSharingEnabled(boolean enabled) { c.textSharingEnabled = enabled; return this; }

        public Builder scrollDirection(PageScrollDirection direction) { c.scrollDirection = direction; return this; }

        public Builder fitMode(PageFitMode mode) { c.fitMode = mode; return this; }

        public Builder annotationEditingEnabled(boolean enabled) { c.annotationEditingEnabled = enabled; return this; }

        public Builder formEditingEnabled(boolean enabled) { c.formEditingEnabled = enabled; return this; }

        public Builder invertColors(boolean invert) { c.invertColors = invert; return this; }

        public Builder toGrayscale(boolean grayscale) { c.toGrayscale = grayscale; return this; }

        /**
         * In this stub build() returns the builder's own object, so any setter called after
         * build() still changes that configuration; the SDK's builder gives a configuration that
         * later builder calls do not alter.
         */
        public PdfConfiguration build() { return c; }
    }
}
