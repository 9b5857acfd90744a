// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

/** Highlight colours for form elements. */
public final class AnnotationStyle {
    private static final AnnotationStyle DEFAULT = new AnnotationStyle(0x4d2196f3, 0xffff0000, 0x332196f3);

    public final int formHighlightColor;
    public final int formRequiredFieldBorderColor;
    public final int formItemHighlightColor;

    public AnnotationStyle(int formHighlightColor, int formRequiredFieldBorderColor, int formItemHighlightColor) {
        this.formHighlightColor = formHighlightColor;
        this.formRequiredFieldBorderColor = formRequiredFieldBorderColor;
        this.formItemHighlightColor = formItemHighlightColor;
    }

    public static AnnotationStyle getDefault() {
        return DEFAULT;
    }
}
