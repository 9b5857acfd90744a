// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.graphics.Color;

import com.pspdfkit.R;
import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationFlags;
import com.pspdfkit.ui.PdfFragment;

public final class NoteEditorUtils {
    public static final String[] DEFAULT_NOTE_ICON_NAMES = {"Comment", "Note", "Key"};

    public static final int[] DEFAULT_NOTE_COLORS = {Color.rgb(252, 237, 140), Color.rgb(255, 170, 110),
            Color.rgb(160, 220, 130), Color.rgb(140, 200, 250), Color.rgb(230, 150, 230)};

    public static int getIconResource(String iconName) {
        if ("Note".equals(iconName)) return R.drawable.pspdf__ic_note_note;
        if ("Key".equals(iconName)) return R.drawable.pspdf__ic_note_key;
        return R.drawable.pspdf__ic_note_comment;
    }

    /** The editor can show an annotation while it is in a document. */
    public static boolean isValidAnnotation(Annotation annotation) {
        return annotation != null && annotation.isAttached();
    }

    public static boolean isEditable(Annotation annotation) {
        return !annotation.hasFlag(AnnotationFlags.READONLY);
    }

    /** Tells the fragment that the annotation's editing is finished, so its page shows the change. */
    public static void onAnnotationFinished(PdfFragment fragment, Annotation annotation) {
        if (fragment != null) fragment.notifyAnnotationHasChanged(annotation);
    }
}
