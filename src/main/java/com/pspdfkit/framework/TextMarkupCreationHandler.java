/*
 * Turns a finger drag over page text into text markup annotations. Down and move events grow a
 * selection rectangle in view coordinates; it is mapped through the page transformation to find
 * the text rectangles it covers, which are kept as PageRects and painted by draw with a
 * multiply-blended paint. On up, the selection is merged into the annotation being built if color
 * and type still match; otherwise that annotation is finished and a matching markup already in the
 * document is reused or a new one is added asynchronously. attach registers an update listener
 * that refreshes the current annotation's view, and finishEditing, exit and detach finish the
 * annotation and remove that listener.
 */
package com.pspdfkit.framework;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.MotionEvent;

import androidx.core.view.ViewCompat;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.TextMarkupAnnotation;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.events.EventBus;
import com.pspdfkit.framework.views.page.PageLayout;
import com.pspdfkit.utils.PageRect;

import io.reactivex.functions.Action;
import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Base handler for creating text markup annotations from a text selection.
 */
public abstract class TextMarkupCreationHandler implements AnnotationProvider.OnAnnotationUpdatedListener, AnnotationToolHandler {

    /**
     * Shared by every instance and set up once in the static block at the end.
     */
    private static final Paint highlightPaint;
    /**
     * Left and top hold the down point while right and bottom follow the finger, so the rectangle
     * can be inverted when dragging up or left.
     */
    private final RectF selectionRect = new RectF();
    /**
     * Normalized copy of the selection, drawn as drag feedback and emptied by reset.
     */
    private final RectF sortedRect = new RectF();

    final CreationModeController controller;

    /**
     * Annotation that consecutive drags with the same color and type extend; null between groups.
     */
    private TextMarkupAnnotation currentAnnotation;
    /**
     * View currently showing currentAnnotation; replaced by showAnnotationView and cleared
     * together with currentAnnotation.
     */
    private HighlightAnnotationView annotationView;

    /**
     * Rectangles of the selected text.
     */
    private List<PageRect> selectedRects = new ArrayList<>();

    protected int pageIndex;
    PageLayout pageLayout;

    private PdfDocument document;
    /**
     * Created for each annotation group; start and finish bracket every merge into that
     * annotation.
     */
    private ContentsUpdateTask contentsUpdateTask;

    /**
     * One density-independent pixel converted to pixels, used for both corner radii in draw.
     */
    private int cornerRadius;

    public TextMarkupCreationHandler(CreationModeController controller) {
        this.controller = controller;
    }

    @Override
    public final void attach(PageLayoutChild child, EventBus eventBus) {
        pageLayout = child.getParentView();
        PageLayout.State state = pageLayout.getState();
        document = state.document;
        pageIndex = state.pageIndex;
        // Computed in attach because the conversion needs the page layout's context.
        cornerRadius = DrawableUtils.dpToPx(pageLayout.getContext(), 1);
        controller.registerHandler(this);
        // Removed again in finishEditing, exit and detach.
        controller.getAnnotationManager().addOnAnnotationUpdatedListener(this);
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A down starts a zero-size selection at the touch point.
                selectionRect.left = event.getX();
                selectionRect.top = event.getY();
                selectionRect.bottom = event.getY();
                selectionRect.right = event.getX();
                return true;

            case MotionEvent.ACTION_MOVE:
                selectionRect.bottom = event.getY();
                selectionRect.right = event.getX();

                sortedRect.set(selectionRect);
                // sort swaps edges so left ≤ right and top ≤ bottom: down at (200, 300) then a
                // move to (100, 250) gives (100, 250, 200, 300).
                sortedRect.sort();

                Matrix imageToView = pageLayout.getPdfToViewTransformation((Matrix) null);
                RectF viewRect = new RectF();
                // The sorted selection is converted with toPdfRect using the page's PDF-to-view
                // matrix, and the result is the area the text search below works on.
                MatrixUtils.toPdfRect(sortedRect, viewRect, imageToView);

                final RectF scaledViewRect = new RectF(viewRect);

                // Perform the search.
                final List<RectF> rects = document.getInternal().findTextRects(pageIndex, scaledViewRect, true);
                // Cleared on every move, so the list reflects only the latest drag area, never an
                // accumulation of earlier ones.
                selectedRects.clear();
                if (rects.size() > 0) {
                    // Convert all rects to view space.
                    final int rectCount = rects.size();
                    for (int i = 0; i < rectCount; i++) {
                        // Each found rectangle keeps its page coordinates and gets a sorted screen
                        // rectangle from the same matrix, which draw uses.
                        PageRect pageRect = new PageRect(rects.get(i));
                        pageRect.updateScreenRect(imageToView);
                        pageRect.getScreenRect().sort();
                        selectedRects.add(pageRect);
                    }
                    if (!selectedRects.isEmpty()) {
                        // Sorted by PageRect's own ordering, which is the order the page
                        // rectangles are later handed to the annotation.
                        Collections.sort(selectedRects);
                        new StringBuilder("Got ").append(rects.size()).append(" selected rects, see: ")
                                .append(rects.toString());
                    }

                }

                // Triggers a redraw so draw paints the updated selection.
                pageLayout.redrawOverlay();
                return true;

            case MotionEvent.ACTION_UP:
                // An up whose drag covered no text only resets.
                if (selectedRects.size() != 0) {

                    ArrayList<RectF> markupRects = toRectFs(selectedRects);

                    // A new group starts when there is no current annotation, the controller's
                    // color changed, or the tool's annotation type differs from the current one.
                    if (currentAnnotation == null || currentAnnotation.getColor() != controller.getColor() ||
                            currentAnnotation.getType() != getAnnotationTool().toAnnotationType()) { // we are starting a new group, finish the old one.
                        // The old annotation is finished before searching, so its view and edited
                        // state are released first.
                        finishCurrentAnnotation();
                        // Check if we can merge this new selection with another annotation already in the document.
                        currentAnnotation = TextMarkupUtils
                                .findTextMarkup(document, pageIndex, getAnnotationTool().toAnnotationType(),
                                        controller.getColor(), markupRects);
                        if (currentAnnotation == null) {
                            // The subclass must return an annotation of
                            // getAnnotationTool().toAnnotationType(); otherwise the type check
                            // above would start a new group on every drag.
                            final TextMarkupAnnotation newAnnotation = createTextMarkupAnnotation();
                            controller.prepareAnnotation(newAnnotation);
                            //noinspection ResourceType
                            newAnnotation.setColor(controller.getColor());
                            newAnnotation.setRects(markupRects);


                            // The view, edit record and analytics event follow only once the add
                            // completes on the main thread.
                            document.getAnnotationProvider().addAnnotationToPageAsync(newAnnotation)
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(new Action() {
                                        @Override
                                        public void run() {
                                            controller.getEditRecorder().record(AnnotationEdit.forDeletion(newAnnotation));
                                            pageLayout.getState().addEditedAnnotation(newAnnotation);
                                            showAnnotationView(newAnnotation, true /* removeAnnotationViews */);
                                            BitmapPool.getAnalytics().event("create_annotation").withAnnotation(newAnnotation).send();
                                        }
                                    });
                            // Assigned before the asynchronous add completes, so the next drag
                            // with the same color and type merges into it straight away.
                            currentAnnotation = newAnnotation;
                            contentsUpdateTask = ContentsUpdateTask.create(currentAnnotation, controller.getEditRecorder());
                            // Returns early because the new annotation already holds exactly this
                            // selection's rectangles and needs no merge.
                            reset();
                            return true;
                        } else {
                            contentsUpdateTask = ContentsUpdateTask.create(currentAnnotation, controller.getEditRecorder());
                            // The reused annotation is marked as edited on the page and then takes
                            // the merge below like a continuing group.
                            pageLayout.getState().addEditedAnnotation(currentAnnotation);
                            selectedRects.clear();
                        }
                    }

                    // Start and finish bracket the merge and view update, tying this change to the
                    // task created with the edit recorder.
                    contentsUpdateTask.start();

                    // Try to merge this with the annotation already present in the user's session.
                    TextMarkupUtils.mergeRects(currentAnnotation, markupRects);
                    // Passing false keeps the new view in place while further drags extend the
                    // annotation.
                    showAnnotationView(currentAnnotation, false /* removeAnnotationViews */);

                    contentsUpdateTask.finish();
                }
                reset();
                return true;

            case MotionEvent.ACTION_CANCEL:
                // A cancelled gesture discards the selection without creating or changing any
                // annotation.
                reset();
                return true;
        }
        // Other actions, such as additional pointers, are left unhandled.
        return false;
    }

    @Override
    public final void onPageTransformChanged(Matrix currentTransform) {
        // Rectangles need to be transformed when the page transformation changes.
        for (int i = 0; i < selectedRects.size(); i++) {
            // Only the text rectangles follow the new transformation; their page coordinates stay
            // fixed while screen rectangles are recomputed.
            selectedRects.get(i).updateScreenRect(currentTransform);
        }
    }

    @Override
    public final void draw(Canvas canvas) {
        // The drag rectangle is drawn beneath the text rectangles; after reset it is empty, so
        // only a current drag shows up.
        canvas.drawRoundRect(sortedRect, cornerRadius, cornerRadius, highlightPaint);
        for (PageRect pageRect : selectedRects) {
            canvas.drawRoundRect(pageRect.getScreenRect(), cornerRadius, cornerRadius, highlightPaint);
        }
    }

    @Override
    public final boolean finishEditing() {
        // Unlike exit and detach, the handler stays registered with the controller here.
        finishCurrentAnnotation();
        controller.getAnnotationManager().removeOnAnnotationUpdatedListener(this);
        return false;
    }

    @Override
    public final boolean exit() {
        finishCurrentAnnotation();
        controller.getAnnotationManager().removeOnAnnotationUpdatedListener(this);
        controller.unregisterHandler(this);
        return false;
    }

    @Override
    public final boolean detach() {
        finishCurrentAnnotation();
        controller.getAnnotationManager().removeOnAnnotationUpdatedListener(this);
        controller.unregisterHandler(this);
        return false;
    }

    /**
     * Clears the current selection and refreshes the page.
     */
    private void reset() {
        // Empties both rectangles and the list so draw has nothing left to paint, then refreshes
        // the page.
        selectionRect.setEmpty();
        sortedRect.setEmpty();
        selectedRects.clear();
        pageLayout.refresh(false);
        ViewCompat.postInvalidateOnAnimation(pageLayout);
    }

    /**
     * Shows a view for the given annotation, replacing the previous view once the new one is ready for display.
     *
     * @param removeAnnotationViews Whether to finish the annotation view right after adding it.
     */
    private void showAnnotationView(final TextMarkupAnnotation annotation, boolean removeAnnotationViews) {
        // Syncs the annotation before checking attachment, so a removed annotation is detected
        // here.
        annotation.getInternal().synchronizeToNativeObjectIfAttached();
        if (annotation.isAttached()) {
            if (annotationView != null) {
                // A different annotation's view means the previous group is finished; that also
                // nulls annotationView, so no old view is captured below.
                if (!annotation.equals(annotationView.getAnnotation())) {
                    finishCurrentAnnotation();
                }
            }

            // The old view stays until the new one reports it is ready, keeping the annotation
            // visible in between.
            final HighlightAnnotationView oldAnnotationView = annotationView;

            annotationView = new HighlightAnnotationView(pageLayout.getContext(),
                            pageLayout.getPdfConfiguration(), annotation);
            annotationView.setOnReadyForDisplayListener(new AnnotationDisplayView.OnReadyForDisplayListener<Annotation>() {
                @Override
                public void onReadyForDisplay(AnnotationDisplayView<Annotation> view) {
                    if (oldAnnotationView != null) {
                        pageLayout.removeView(oldAnnotationView);
                    }
                }
            });
            pageLayout.addView(annotationView);

            if (removeAnnotationViews) {
                // Passing null means the render callback removes no view; only the page rendering
                // is refreshed.
                finishAnnotationView(annotation, null);
            }
        } else {
            // A detached annotation, for example after removal, ends the current group.
            finishCurrentAnnotation();
        }
    }

    private void finishAnnotationView(final TextMarkupAnnotation annotation,
                                      final AnnotationBitmapView annotationView) {
        // The page is re-rendered before the given view is removed, so the annotation is shown by
        // the page rendering once its temporary view disappears.
        NoteEditorUtils.onAnnotationFinished(controller.getFragment(), annotation);
        pageLayout.refreshRendering(false, new PageRenderView.OnPageRenderedListener() {
            @Override
            public void onPageRendered(PageRenderView pageRenderView, int i) {
                if (annotationView != null) {
                    pageLayout.removeView(annotationView);
                }
                pageLayout.refresh(false);
            }
        });
    }

    /**
     * Attached annotations leave the page's edited set and have their view removed after a
     * re-render; detached ones just lose their view. Both fields are cleared either way.
     */
    private void finishCurrentAnnotation() {
        if (currentAnnotation != null) {
            if (currentAnnotation.isAttached()) {
                pageLayout.getState().removeEditedAnnotation(currentAnnotation);
                finishAnnotationView(currentAnnotation, annotationView);
            } else if (annotationView != null) {
                pageLayout.removeView(annotationView);
            }
            currentAnnotation = null;
            annotationView = null;
        }
    }

    /**
     * Extracts the page-space rectangle of each PageRect, keeping list order.
     */
    private static ArrayList<RectF> toRectFs(List<PageRect> pageRects) {
        ArrayList<RectF> rectsF = new ArrayList<>(pageRects.size());
        for (int i = 0; i < pageRects.size(); i++) {
            rectsF.add(pageRects.get(i).getPageRect());
        }
        return rectsF;
    }

    @Override
    public void onAnnotationCreated(Annotation annotation) {
        // Creation and removal both route through the update path, which acts only on the current
        // annotation.
        onAnnotationUpdated(annotation);
    }

    @Override
    public void onAnnotationUpdated(Annotation annotation) {
        // Compares by identity, so only the very object this handler is building triggers a redraw
        // of its view.
        if (currentAnnotation == annotation) {
            showAnnotationView((TextMarkupAnnotation) annotation, false /* removeAnnotationViews */);
        }
    }

    @Override
    public void onAnnotationRemoved(Annotation annotation) {
        onAnnotationUpdated(annotation);
    }

    protected abstract TextMarkupAnnotation createTextMarkupAnnotation();

    static {
        highlightPaint = new Paint();
        // Nearly opaque, with multiply blending so the highlight tints the page content beneath it
        // instead of covering it.
        highlightPaint.setColor(Color.argb(253, 152, 175, 199));
        highlightPaint.setStyle(Paint.Style.FILL);
        highlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.MULTIPLY));
    }
}
