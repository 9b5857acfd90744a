// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.configuration.rendering;

/** Colours and display options for rendering one annotation. */
public final class AnnotationRenderConfiguration {
    public final int formHighlightColor;
    public final int formItemHighlightColor;
    public final int formRequiredFieldBorderColor;
    public final boolean toGrayscale;
    public final boolean invertColors;

    private AnnotationRenderConfiguration(Builder b) {
        formHighlightColor = b.formHighlightColor;
        formItemHighlightColor = b.formItemHighlightColor;
        formRequiredFieldBorderColor = b.formRequiredFieldBorderColor;
        toGrayscale = b.toGrayscale;
        invertColors = b.invertColors;
    }

    public static final class Builder {
        private int formHighlightColor, formItemHighlightColor, formRequiredFieldBorderColor;
        private boolean toGrayscale, invertColors;

        public Builder formHighlightColor(int color) { formHighlightColor = color; return this; }

        public Builder formItemHighlightColor(int color) { formItemHighlightColor = color; return this; }

        public Builder formRequiredFieldBorderColor(int color) { formRequiredFieldBorderColor = color; return this; }

        public Builder toGrayscale(boolean grayscale) { toGrayscale = grayscale; return this; }

        public Builder invertColors(boolean invert) { invertColors = invert; return this; }

        public AnnotationRenderConfiguration build() { return new AnnotationRenderConfiguration(this); }
    }
}
