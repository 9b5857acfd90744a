/*
 * Starts the picker's opening animation on the first pre-draw after the panel becomes visible,
 * when its full height is known.
 */
package com.pspdfkit.framework;

import android.view.ViewTreeObserver;

final class PickerPreDrawListener implements ViewTreeObserver.OnPreDrawListener
{
    final NoteAnnotationEditor editor;
    
    PickerPreDrawListener(final NoteAnnotationEditor editor) {
        super();
        this.editor = editor;
    }
    
    @Override
    public final boolean onPreDraw() {
        // Expands the picker from zero to its measured height.
        this.editor.animatePicker(this.editor.pickerLayout, 0, 0, this.editor.pickerLayout.getHeight());
        // The visibility argument 0 is View.VISIBLE; returning false cancels this drawing pass.
        return false;
    }
}
