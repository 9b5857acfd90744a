/*
 * A bitmap view for text-markup annotations that, for highlights, blends the rendered bitmap into
 * what lies beneath instead of drawing it opaquely. Its hardware layer uses MULTIPLY over a white
 * background, or ADD over black when colors are inverted, optionally through a grayscale color
 * matrix.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

public final class HighlightAnnotationView extends AnnotationBitmapView {

  public HighlightAnnotationView(Context context, PdfConfiguration configuration, TextMarkupAnnotation annotation) {
    super(context, configuration);
    setAnnotation(annotation);
  }

  @Override
  public final void setAnnotation(Annotation annotation) {
    // Uses the same equality check as the base class, so the layer paint is only rebuilt when the
    // annotation actually changes; other markup types keep the default layer.
    if (getAnnotation() == null || !getAnnotation().equals(annotation)) {
      super.setAnnotation(annotation);

      if (annotation.getType() == AnnotationType.HIGHLIGHT) {
        Paint paint = new Paint();
        paint.setXfermode(new PorterDuffXfermode(configuration.isInvertColors() ? PorterDuff.Mode.ADD
            : PorterDuff.Mode.MULTIPLY));
        setBackgroundColor(configuration.isInvertColors() ? Color.BLACK : Color.WHITE);

        if (configuration.isToGrayscale()) {
          paint.setColorFilter(new ColorMatrixColorFilter(ColorUtils.getGrayscaleColorMatrix()));
        }

        setLayerType(LAYER_TYPE_HARDWARE, paint);
      }
    }
  }

  @Override
  public final void clearEditingState() {
    // Nothing to clear for highlight views.
  }
}
