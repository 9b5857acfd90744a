/*
 * Shows an annotation as a rendered bitmap that is stretched to fill the view. setAnnotation,
 * refreshView and large size changes mark the view as stale through needsRender. onLayout or
 * refreshView then calls render, which cancels any pending render and schedules a new one: after
 * 50 ms on the computation scheduler, it renders into a bitmap taken from BitmapPool at the view
 * size, capped at 2048 per side. The result is delivered on the main thread, where the old bitmap
 * goes back to the pool, the new one is shown and the ready listener is notified. All editing
 * calls are no-ops.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatImageView;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.configuration.rendering.AnnotationRenderConfiguration;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

/**
 * Base class for components that display annotations as a bitmap.
 */
public class AnnotationBitmapView extends AppCompatImageView implements AnnotationDisplayView<Annotation> {

  /**
   * Protected so subclasses can read the color-mode flags when they set up their own drawing.
   */
  protected final PdfConfiguration configuration;
  /**
   * The style colors and color flags are read once in the constructor and passed into every render
   * configuration that render builds.
   */
  private final int formItemHighlightColor;
  private final int highlightColor;
  private final int requiredFieldBorderColor;
  private final boolean invertColors;
  private final boolean toGrayscale;

  private Annotation annotation;
  /**
   * True while the shown bitmap is stale; render clears it only once it actually schedules work,
   * so a zero-size or detached case stays pending for the next layout.
   */
  private boolean needsRender;
  /**
   * The bitmap currently on screen; it is returned to BitmapPool when a newer render replaces it.
   */
  private Bitmap bitmap;
  /**
   * Non-null and not disposed while a render is pending; the success callback sets it to null.
   */
  private Disposable renderDisposable;
  private OnReadyForDisplayListener<Annotation> readyListener;

  /**
   * The size captured by the last render call, which onSizeChanged compares against.
   */
  private int lastWidth;
  private int lastHeight;

  public AnnotationBitmapView(Context context, PdfConfiguration configuration) {
    super(context);
    this.configuration = configuration;
    setScaleType(ImageView.ScaleType.FIT_XY);
    highlightColor = AnnotationStyle.getDefault().formHighlightColor;
    requiredFieldBorderColor = AnnotationStyle.getDefault().formRequiredFieldBorderColor;
    formItemHighlightColor = AnnotationStyle.getDefault().formItemHighlightColor;
    invertColors = configuration.isInvertColors();
    toGrayscale = configuration.isToGrayscale();
  }

  @Override
  protected void onSizeChanged(int width, int height, int oldw, int oldh) {
    // Only applies once a bitmap is shown and no render is pending; e.g. rendered at 500x300, a
    // resize to 505x300 is ignored, while 520x300 (difference 20) marks it stale.
    if (!needsRender && bitmap != null) {
      // Only re-render when the size changed by more than 10 pixels.
      if (Math.abs(width - lastWidth) > 10 || Math.abs(height - lastHeight) > 10) {
        needsRender = true;
      }
    }
  }

  @Override
  protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
    // Rendering waits for layout so that getWidth and getHeight already reflect the new bounds.
    if (needsRender) {
      render();
    }
  }

  @Override
  public Annotation getAnnotation() {
    return annotation;
  }

  @Override
  public void setAnnotation(Annotation annotation) {
    // An equal annotation leaves the layout params and render state untouched; a new one gets
    // fixed-size layout params from its bounding box.
    if (this.annotation == null || !this.annotation.equals(annotation)) {
      this.annotation = annotation;
      setLayoutParams(new AnnotationLayout.LayoutParams(this.annotation.getBoundingBox(),
          AnnotationLayout.LayoutParams.SizingMode.FIXED));
      needsRender = true;
    }
  }

  @Override
  public final void onTransformationChanged(Matrix pdfToView, float scaleFactor) {
  }

  @Override
  public final void refreshView() {
    // Renders right away instead of waiting for the next layout pass.
    needsRender = true;
    render();
  }

  @Override
  public void setOnReadyForDisplayListener(OnReadyForDisplayListener<Annotation> listener) {
    this.readyListener = listener;
    // The listener is called immediately only when the view is up to date and nothing is in
    // flight; otherwise the success callback in render calls it.
    if (listener != null && !needsRender && (renderDisposable == null || renderDisposable.isDisposed())) {
      listener.onReadyForDisplay(this);
    }
  }

  @Override
  public final boolean applyChanges() { return false; }

  @Override
  public final boolean enterEditMode() { return false; }

  @Override
  public void clearEditingState() {}

  @Override
  public final boolean isDisplayable() { return true; }

  @Override
  public final boolean resolveVisibility(boolean visible) { return false; }

  @Override
  public View asView() { return this; }

  @Override
  public final boolean shouldShowContentsIndicator() {
    // Expects an annotation to be set.
    return !TextUtils.isEmpty(annotation.getContents());
  }

  private void render() {
    // The size is stored before the early returns, so onSizeChanged compares against the last
    // attempted size even when nothing renders.
    final int width = lastWidth = getWidth();
    final int height = lastHeight = getHeight();

    // Measure the size of the view, but cap it at 2048x2048.
    final int measuredSize = 2048;
    // e.g. a 3000x1200 view gives a 2048x1200 bitmap, which FIT_XY stretches back to the view
    // size.
    final int bitmapWidth = Math.min(measuredSize, width);
    final int bitmapHeight = Math.min(measuredSize, height);

    if (bitmapWidth == 0 || bitmapHeight == 0) {
      return; // No need to render when we have a zero-sized view.
    }

    // Returning here keeps needsRender set, so the next layout tries again.
    if (annotation == null || !annotation.isAttached()) {
      return;
    }

    // Cleared before scheduling so layouts during the pending render don't start duplicate
    // renders.
    needsRender = false;

    // The newest request wins; an earlier render still waiting or running is cancelled.
    if (renderDisposable != null && !renderDisposable.isDisposed()) {
      renderDisposable.dispose();
    }

    final AnnotationRenderConfiguration renderConfig = new AnnotationRenderConfiguration.Builder().formHighlightColor(highlightColor)
        .formItemHighlightColor(formItemHighlightColor).formRequiredFieldBorderColor(requiredFieldBorderColor).
        toGrayscale(toGrayscale).invertColors(invertColors).build();

    // Deferring means the pooled bitmap is obtained only on subscription, after the 50 ms delay,
    // so a render cancelled during the delay never takes a bitmap from the pool.
    final Single<Bitmap> renderSingle = Single.defer(new Callable<Single<Bitmap>>() {
      @Override
      public Single<Bitmap> call() throws Exception {
        final Bitmap pooledBitmap = BitmapPool.getInstance().obtain(bitmapWidth, bitmapHeight);
        return annotation.renderToBitmapAsync(pooledBitmap, renderConfig);
      }
    });
    // The pool must be ready before the deferred callable runs on the computation thread.
    BitmapPool.ensureInitialized();
    // Rendering is delayed briefly before it starts.
    this.renderDisposable = renderSingle.delaySubscription(50L, TimeUnit.MILLISECONDS, Schedulers.computation())
    .observeOn(AndroidSchedulers.mainThread())
    .subscribe(new Consumer<Bitmap>() {
      @Override
      public void accept(Bitmap bitmapFromPool) throws Exception {
        // Hands the previously shown bitmap back to the pool before replacing it.
        BitmapPool.getInstance().release(bitmap);
        bitmap = bitmapFromPool;

        setImageBitmap(bitmap);
        // Clearing this marks that no render is in flight, which setOnReadyForDisplayListener
        // checks.
        renderDisposable = null;

        if (readyListener != null) {
          readyListener.onReadyForDisplay(AnnotationBitmapView.this);
        }

        // Render again if the rendered bitmap does not match the requested size.
        if (bitmapWidth != bitmap.getWidth() || bitmapHeight != bitmap.getHeight()) {
          // refreshView reads the current view size again, so the next attempt uses up-to-date
          // dimensions.
          refreshView();
        }
      }
    }, new Consumer<Throwable>() {
      @Override
      public void accept(Throwable throwable) throws Exception {
        // Errors are only logged. needsRender is already false, so another render needs
        // refreshView, a different annotation, or a large size change while a bitmap is shown.
        Logger2.log(2, "View", throwable, "Could not render annotation: " + annotation, new Object[0]);
      }
    });
  }
}
