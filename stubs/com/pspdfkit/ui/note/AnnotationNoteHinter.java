// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.note;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.document.PdfDocument;

import java.util.ArrayList;
import java.util.List;

/** Marks annotations that carry a note (contents) with a small square at their top right corner (PDF coordinates). */
public class AnnotationNoteHinter extends PdfDrawableProvider {
    public AnnotationNoteHinter(Context context) {}

    @Override
    public List<? extends Drawable> getDrawablesForPage(Context context, PdfDocument document, int pageIndex) {
        List<Drawable> hints = new ArrayList<>();
        for (Annotation annotation : document.getAnnotationProvider().getAnnotations(pageIndex)) {
            if (annotation.getType() == AnnotationType.NOTE || annotation.getType() == AnnotationType.FREETEXT) continue;
            if (TextUtils.isEmpty(annotation.getContents())) continue;
            RectF box = annotation.getBoundingBox();
            hints.add(new NoteHint(new RectF(box.right, box.top + 8, box.right + 8, box.top)));
        }
        return hints;
    }

    /** A note mark at a PDF rect. */
    public static final class NoteHint extends Drawable {
        public final RectF pdfRect;
        private final Paint paint = new Paint();

        NoteHint(RectF pdfRect) {
            this.pdfRect = pdfRect;
            paint.setColor(0xfffbc02d);
        }

        @Override
        public void draw(Canvas canvas) { canvas.drawRect(getBounds(), paint); }

        @Override
        public void setAlpha(int alpha) { paint.setAlpha(alpha); }

        @Override
        public void setColorFilter(ColorFilter colorFilter) { paint.setColorFilter(colorFilter); }

        @Override
        public int getOpacity() { return PixelFormat.TRANSLUCENT; }
    }
}
