/*
 * Shows a free-text annotation as styled, editable text and keeps that text and the annotation's
 * contents in sync in both directions. Each keystroke writes the contents to the annotation at
 * once and groups edits into a ContentsUpdateTask, which is finished 300 ms after the last
 * keystroke. The isSettingContents flag stops the property-change listener from echoing those
 * writes back into the text. refreshView maps color, alpha, text size and border width into view
 * units through the current PDF-to-view matrix. applyChanges writes edited text, text size and
 * bounds back to the annotation.
 */
package com.pspdfkit.framework;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.FreeTextAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.TimeUnit;

public final class FreeTextAnnotationView extends BaseAnnotationView
    implements AnnotationViewCallbacks, ZoomController.ZoomListener, AnnotationDisplayView<FreeTextAnnotation> {

  /**
   * Supplies the grayscale and invert flags used to adjust the text and fill colors.
   */
  private final PdfConfiguration configuration;

  /**
   * Called by refreshView once and then cleared.
   */
  private AnnotationDisplayView.OnReadyForDisplayListener<FreeTextAnnotation> readyListener;

  private FreeTextAnnotation annotation;
  /**
   * The contents at setAnnotation time; applyChanges writes back only when the text differs from
   * this.
   */
  private String originalContents;

  /**
   * Open from the first keystroke of a burst until 300 ms pass without typing, or until it is
   * cancelled.
   */
  @Nullable ContentsUpdateTask contentsUpdateTask;
  /**
   * The debounce timer, replaced on every keystroke.
   */
  @Nullable Disposable contentsUpdateDisposable;

  @Nullable EditSink editSink;

  /**
   * True only around this view's own setContents call, so onAnnotationPropertyChange can skip that
   * change.
   */
  private boolean isSettingContents = false;

  public FreeTextAnnotationView(Context context, PdfConfiguration configuration, Callbacks callbacks,
      EditSink editSink) {
    super(context, callbacks);
    this.configuration = configuration;
    this.editSink = editSink;
  }

  @NonNull
  @Override
  protected RectF getBoundingBox() {
    // An empty rect is returned before any annotation is set.
    return annotation != null ? annotation.getBoundingBox() : new RectF();
  }

  @Override
  public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
    super.onTextChanged(charSequence, start, before, count);

    // Text changes before an annotation is set are ignored.
    if (annotation != null) {
      isSettingContents = true;
      // A single task spans a whole burst of typing: it is created on the first keystroke and
      // reused after that.
      if (contentsUpdateTask == null) {
        contentsUpdateTask = ContentsUpdateTask.create(annotation, editSink);
        contentsUpdateTask.start();
      }

      // Each keystroke restarts the 300 ms timer; e.g. keys at 0, 100 and 250 ms finish the task
      // at 550 ms.
      if (contentsUpdateDisposable != null) {
        contentsUpdateDisposable.dispose();
      }

      contentsUpdateDisposable = Observable.timer(300, TimeUnit.MILLISECONDS)
          .observeOn(AndroidSchedulers.mainThread())
          .subscribe(new Consumer<Long>() {
            @Override
            public void accept(Long aLong) throws Exception {
              contentsUpdateDisposable = null;
              if (contentsUpdateTask != null) {
                contentsUpdateTask.finish();
                contentsUpdateTask = null;
              }
            }
          });

      // The contents are written on every keystroke, not only when the timer fires.
      annotation.setContents(charSequence.toString());
      isSettingContents = false;
    }
  }

  /**
   * Finishes the open task, if any, so the next keystroke starts a new one.
   */
  private void cancelContentsUpdateTask() {
    if (contentsUpdateTask != null) {
      contentsUpdateTask.finish();
      contentsUpdateTask = null;
    }
  }

  @Override
  public void onTransformationChanged(Matrix transformationMatrix, float scale) {
    super.onTransformationChanged(transformationMatrix, scale);
    // Text size and padding are view pixels derived from the matrix, so they must be recomputed
    // after a transformation.
    refreshView();
  }

  @Override
  public void layout(int left, int top, int right, int bottom) {
    // The layout params must be AnnotationLayout.LayoutParams; they are set to the assigned size,
    // and the view is measured at exactly that size before super.layout, so measurement matches
    // the bounds.
    int width = right - left;
    int height = bottom - top;
    final AnnotationLayout.LayoutParams layoutParams = (AnnotationLayout.LayoutParams) getLayoutParams();
    layoutParams.width = width;
    layoutParams.height = height;
    setLayoutParams(layoutParams);

    //noinspection MagicConstant
    this.measure(
            MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
            MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));

    super.layout(left, top, right, bottom);
  }

  @Override
  public FreeTextAnnotation getAnnotation() {
    return annotation;
  }

  @Override
  public void setAnnotation(FreeTextAnnotation annotation) {
    // The property listener moves from the old annotation to the new one, so only the current
    // annotation's changes are followed; the new annotation must be non-null.
    if (this.annotation != null) {
      this.annotation.getInternal().removeOnAnnotationPropertyChangeListener(this);
    }
    this.annotation = annotation;
    this.annotation.getInternal().addOnAnnotationPropertyChangeListener(this);
    originalContents = this.annotation.getContents();
    setText(originalContents);
    refreshView();
  }

  @Override
  public void refreshView() {
    if (annotation != null) {
      if (annotation != null) {
        setTextColor(ColorUtils.adjustColor(annotation.getColor(),
            configuration.isToGrayscale(), configuration.isInvertColors()));
        setAlpha(annotation.getAlpha());

        // The annotation's text size is in PDF units and is converted to view pixels here.
        setTextSize(TypedValue.COMPLEX_UNIT_PX,
            MatrixUtils.pdfToView(annotation.getTextSize(), getPdfToViewMatrix()));

        setBackgroundColor(ColorUtils.adjustColor(annotation.getFillColor(),
            configuration.isToGrayscale(), configuration.isInvertColors()));

        // e.g. a border of 0 becomes 1, giving padding of pdfToView(1.5); a border of 2 gives
        // pdfToView(3).
        float borderWidth = Math.max(annotation.getBorderWidth(), 1.0f /* A little padding is needed regardless. */);
        int paddingValue = Math.round(MatrixUtils.pdfToView(borderWidth * 1.5f, getPdfToViewMatrix()));
        setPadding(paddingValue, paddingValue, paddingValue, paddingValue);
      }
      // The listener fires at most once per registration.
      if (readyListener != null) {
        readyListener.onReadyForDisplay(this);
        readyListener = null;
      }
    }
  }

  @Override
  public boolean applyChanges() {
    stopEditing();
    if (annotation != null) {
      final String currentText = getText().toString();
      // Only changed text is written back, with the text size converted back to PDF units and the
      // bounds taken from the layout's page rect. With unchanged text, the listener is detached
      // and false is returned.
      if (!TextUtils.equals(originalContents, currentText)) {
        AnnotationLayout.LayoutParams layoutParams = (AnnotationLayout.LayoutParams) getLayoutParams();
        annotation.setContents(currentText);
        annotation.setTextSize(MatrixUtils.viewToPdf(getTextSize(), getPdfToViewMatrix()));
        annotation.setBoundingBox(layoutParams.pageInfo.getPageRect());
        return true;
      }
      annotation.getInternal().removeOnAnnotationPropertyChangeListener(this);
    }
    return false;
  }

  @Override
  public boolean enterEditMode() {
    if (annotation != null) {
      beginEditing();
      return true;
    }
    return false;
  }

  @Override
  public void clearEditingState() {
    stopEditing();
    cancelContentsUpdateTask();
  }

  @Override
  public boolean isDisplayable() {
    return true;
  }

  @Override
  public boolean shouldShowContentsIndicator() {
    return false;
  }

  @Override
  public View asView() {
    return this;
  }

  @Override
  public void setOnReadyForDisplayListener(AnnotationDisplayView.OnReadyForDisplayListener<FreeTextAnnotation> listener) {
    // A listener is notified at registration and kept, so the next refreshView notifies it once
    // more and then drops it. A null listener leaves the previous one in place.
    if (listener != null) {
      readyListener = listener;
      readyListener.onReadyForDisplay(this);
      setEnabled(false);
    }
  }

  @Override
  public void onAnnotationPropertyChange(@NonNull Annotation sender, int type, @Nullable Object oldValue,
      @Nullable Object newValue) {
    // Skips the echo of this view's own setContents call in onTextChanged.
    if (isSettingContents) {
      return;
    }

    // For the current annotation only, type 3 changes with a new value that differs from the text
    // cancel the pending task, replace the text and move the cursor to the end.
    if (sender == annotation && type == 3 && newValue != null) {
      if (!getText().toString().equals(newValue.toString())) {
        cancelContentsUpdateTask();
        setText(newValue.toString());
        setSelection(getText().length());
      }
    }
  }

  @Override
  public boolean resolveVisibility(boolean visible) {
    // Returns the requested visibility unchanged.
    return visible;
  }
}
