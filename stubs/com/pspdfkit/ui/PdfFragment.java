// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.annotations.AnnotationProvider;
import com.pspdfkit.annotations.AnnotationType;
import com.pspdfkit.annotations.CircleAnnotation;
import com.pspdfkit.annotations.InkAnnotation;
import com.pspdfkit.annotations.LineAnnotation;
import com.pspdfkit.annotations.SquareAnnotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.DocumentSaveOptions;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.AnnotationCreationExecutor;
import com.pspdfkit.framework.AnnotationEdit;
import com.pspdfkit.framework.AnnotationPreferencesManager;
import com.pspdfkit.framework.AnnotationToolHandler;
import com.pspdfkit.framework.ContentsUpdateTask;
import com.pspdfkit.framework.CreationModeController;
import com.pspdfkit.framework.PageDrawer;
import com.pspdfkit.framework.UndoExecutorRegistry;
import com.pspdfkit.framework.UndoManager;
import com.pspdfkit.listeners.DocumentListener;
import com.pspdfkit.preferences.PSPDFKitPreferences;
import com.pspdfkit.ui.note.AnnotationNoteHinter;
import com.pspdfkit.ui.note.PdfDrawableProvider;
import com.pspdfkit.ui.special_mode.controller.AnnotationCreationController;
import com.pspdfkit.ui.special_mode.controller.AnnotationSelectionController;
import com.pspdfkit.ui.special_mode.controller.AnnotationTool;
import com.pspdfkit.ui.special_mode.manager.AnnotationManager;
import com.pspdfkit.utils.Size;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Shows the current page of a document with its annotations. A tap on the page goes to the document listeners
 * with its PDF point and the annotation under it; in annotation creation mode the finger draws with the active
 * tool (ink, line, square, circle) and the drawing becomes an annotation of the document.
 */
public class PdfFragment extends Fragment implements AnnotationManager {
    private PdfDocument document;
    private PdfConfiguration configuration = new PdfConfiguration.Builder().build();
    private final List<DocumentListener> documentListeners = new CopyOnWriteArrayList<>();
    private final List<OnAnnotationSelectedListener> selectedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAnnotationDeselectedListener> deselectedListeners = new CopyOnWriteArrayList<>();
    private final List<OnAnnotationCreationModeChangeListener> creationModeListeners = new CopyOnWriteArrayList<>();
    private final List<AnnotationProvider.OnAnnotationUpdatedListener> updatedListeners = new CopyOnWriteArrayList<>();
    private final List<PdfDrawableProvider> drawableProviders = new CopyOnWriteArrayList<>();
    private final UndoExecutorRegistry undoExecutors = new UndoExecutorRegistry();
    final UndoManager undoManager = new UndoManager(undoExecutors);
    private final List<Annotation> selectedAnnotations = new ArrayList<>();
    private final AnnotationProvider.OnAnnotationUpdatedListener providerListener = new AnnotationProvider.OnAnnotationUpdatedListener() {
        @Override
        public void onAnnotationCreated(Annotation annotation) {
            for (AnnotationProvider.OnAnnotationUpdatedListener l : updatedListeners) l.onAnnotationCreated(annotation);
            invalidatePage();
        }

        @Override
        public void onAnnotationUpdated(Annotation annotation) {
            for (AnnotationProvider.OnAnnotationUpdatedListener l : updatedListeners) l.onAnnotationUpdated(annotation);
            invalidatePage();
        }

        @Override
        public void onAnnotationRemoved(Annotation annotation) {
            for (AnnotationProvider.OnAnnotationUpdatedListener l : updatedListeners) l.onAnnotationRemoved(annotation);
            if (selectedAnnotations.contains(annotation)) clearSelectedAnnotations();
            invalidatePage();
        }
    };
    private CreationMode creationMode;
    private int pageIndex;
    private float zoomScale = 1f;
    private PageView pageView;

    public PdfFragment() {
        undoExecutors.register(new ContentsUpdateTask.PropertiesEditExecutor());
        undoExecutors.register(new AnnotationCreationExecutor(this));
    }

    public void setConfiguration(PdfConfiguration configuration) { this.configuration = configuration; }

    public PdfConfiguration getConfiguration() { return configuration; }

    /** Null until the document has loaded. */
    public PdfDocument getDocument() { return document; }

    /** Shows the document and tells the document listeners it loaded. */
    public void setDocument(PdfDocument document) {
        if (this.document != null) this.document.getAnnotationProvider().removeOnAnnotationUpdatedListener(providerListener);
        this.document = document;
        pageIndex = 0;
        document.getAnnotationProvider().addOnAnnotationUpdatedListener(providerListener);
        for (DocumentListener listener : documentListeners) listener.onDocumentLoaded(document);
        invalidatePage();
    }

    public void notifyDocumentLoadFailed(Throwable exception) {
        for (DocumentListener listener : documentListeners) listener.onDocumentLoadFailed(exception);
    }

    public void addDocumentListener(DocumentListener listener) {
        if (!documentListeners.contains(listener)) documentListeners.add(listener);
    }

    public void removeDocumentListener(DocumentListener listener) { documentListeners.remove(listener); }

    public int getPageIndex() { return pageIndex; }

    public void setPageIndex(int pageIndex) {
        if (document == null) return;
        document.getPageSize(pageIndex);
        if (this.pageIndex == pageIndex) return;
        this.pageIndex = pageIndex;
        for (DocumentListener listener : documentListeners) listener.onPageChanged(document, pageIndex);
        invalidatePage();
    }

    /** Goes to the page and zooms to the scale around the PDF point (x, y). */
    public void zoomTo(int x, int y, int pageIndex, float scale, long duration) {
        // The duration is ignored in this stub and the scale is set at once. The SDK's fragment
        // animates the zoom over that many milliseconds.
        setPageIndex(pageIndex);
        zoomScale = scale;
        if (pageView != null) pageView.zoomCenter = new PointF(x, y);
        for (DocumentListener listener : documentListeners) listener.onDocumentZoomed(document, pageIndex, scale);
        invalidatePage();
    }

    /** The app changed the annotation: its page is redrawn and the listeners hear that the page changed. */
    public void notifyAnnotationHasChanged(Annotation annotation) {
        invalidatePage();
        if (document == null) return;
        for (DocumentListener listener : documentListeners) listener.onPageUpdated(document, annotation.getPageIndex());
    }

    public AnnotationPreferencesManager getAnnotationPreferences() {
        return new AnnotationPreferencesManager(requireContext());
    }

    /** Enters annotation creation mode with ink if it may be created, else with the first editable type's tool. */
    public void enterAnnotationCreationMode() {
        AnnotationTool tool = AnnotationTool.NONE;
        if (configuration.isAnnotationEditable(AnnotationType.INK)) {
            tool = AnnotationTool.INK;
        } else {
            for (AnnotationType type : configuration.getEditableAnnotationTypes()) {
                if (configuration.isAnnotationEditable(type) && AnnotationTool.fromAnnotationType(type) != AnnotationTool.NONE) {
                    tool = AnnotationTool.fromAnnotationType(type);
                    break;
                }
            }
        }
        enterAnnotationCreationMode(tool);
    }

    public void enterAnnotationCreationMode(AnnotationTool tool) {
        clearSelectedAnnotations();
        if (creationMode != null) {
            creationMode.changeAnnotationCreationMode(tool);
            return;
        }
        creationMode = new CreationMode(tool);
        for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) listener.onEnterAnnotationCreationMode(creationMode);
    }

    public boolean isInAnnotationCreationMode() { return creationMode != null; }

    /** Leaves creation mode (and the selection); the listeners hear it. */
    public void exitCurrentlyActiveMode() {
        clearSelectedAnnotations();
        if (creationMode == null) return;
        CreationMode mode = creationMode;
        creationMode = null;
        if (pageView != null) pageView.stroke = null;
        for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) listener.onExitAnnotationCreationMode(mode);
        invalidatePage();
    }

    /** Selects the annotation for editing. */
    public void enterAnnotationEditingMode(Annotation annotation) {
        setSelectedAnnotation(annotation);
    }

    public void setSelectedAnnotation(Annotation annotation) {
        AnnotationSelectionController controller = () -> new ArrayList<>(selectedAnnotations);
        for (OnAnnotationSelectedListener listener : selectedListeners) {
            if (!listener.onPrepareAnnotationSelection(controller, annotation, false)) return;
        }
        clearSelectedAnnotations();
        selectedAnnotations.add(annotation);
        for (OnAnnotationSelectedListener listener : selectedListeners) listener.onAnnotationSelected(annotation, false);
        invalidatePage();
    }

    public void clearSelectedAnnotations() {
        List<Annotation> deselected = new ArrayList<>(selectedAnnotations);
        selectedAnnotations.clear();
        for (Annotation annotation : deselected) {
            for (OnAnnotationDeselectedListener listener : deselectedListeners) listener.onAnnotationDeselected(annotation, false);
        }
        if (!deselected.isEmpty()) invalidatePage();
    }

    public void addDrawableProvider(PdfDrawableProvider provider) {
        if (!drawableProviders.contains(provider)) drawableProviders.add(provider);
        invalidatePage();
    }

    public void removeDrawableProvider(PdfDrawableProvider provider) {
        drawableProviders.remove(provider);
        invalidatePage();
    }

    @Override
    public void addOnAnnotationSelectedListener(OnAnnotationSelectedListener l) { if (!selectedListeners.contains(l)) selectedListeners.add(l); }

    @Override
    public void removeOnAnnotationSelectedListener(OnAnnotationSelectedListener l) { selectedListeners.remove(l); }

    @Override
    public void addOnAnnotationDeselectedListener(OnAnnotationDeselectedListener l) { if (!deselectedListeners.contains(l)) deselectedListeners.add(l); }

    @Override
    public void removeOnAnnotationDeselectedListener(OnAnnotationDeselectedListener l) { deselectedListeners.remove(l); }

    @Override
    public void addOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener l) {
        if (!creationModeListeners.contains(l)) creationModeListeners.add(l);
    }

    @Override
    public void removeOnAnnotationCreationModeChangeListener(OnAnnotationCreationModeChangeListener l) { creationModeListeners.remove(l); }

    @Override
    public void addOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener l) { if (!updatedListeners.contains(l)) updatedListeners.add(l); }

    @Override
    public void removeOnAnnotationUpdatedListener(AnnotationProvider.OnAnnotationUpdatedListener l) { updatedListeners.remove(l); }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        pageView = new PageView(inflater.getContext());
        return pageView;
    }

    /** Saves the document when it goes out of sight, if autosave is on. */
    @Override
    public void onStop() {
        super.onStop();
        if (document != null && configuration.isAutosaveEnabled()) save();
    }

    /**
     * Saves the document's changes unless a document listener vetoes it; the listeners hear whether it was saved,
     * cancelled or failed.
     */
    public void save() {
        DocumentSaveOptions options = document.getDefaultDocumentSaveOptions();
        for (DocumentListener listener : documentListeners) {
            if (listener.onDocumentSave(document, options)) {
                for (DocumentListener l : documentListeners) l.onDocumentSaveCancelled(document);
                return;
            }
        }
        try {
            if (!document.saveIfModified(options)) return;
        } catch (RuntimeException e) {
            for (DocumentListener listener : documentListeners) listener.onDocumentSaveFailed(document, e);
            return;
        }
        for (DocumentListener listener : documentListeners) listener.onDocumentSaved(document);
    }

    @Override
    public void onDestroyView() {
        pageView = null;
        super.onDestroyView();
    }

    /** The shown page's PDF-to-view matrix (identity before layout). */
    public Matrix getPdfToViewTransformation() {
        return pageView == null ? new Matrix() : pageView.pdfToView();
    }

    private void invalidatePage() {
        if (pageView != null) pageView.invalidate();
    }

    /** Taps, drawing and display of the current page. */
    private final class PageView extends View {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final int touchSlop;
        PointF zoomCenter;
        List<PointF> stroke;
        private float downX, downY;

        PageView(Context context) {
            super(context);
            touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
            setBackgroundColor(Color.LTGRAY);
        }

        Matrix pdfToView() {
            if (document == null || getWidth() == 0) return new Matrix();
            Size size = document.getPageSize(pageIndex);
            float scale = Math.min(getWidth() / size.width, getHeight() / size.height) * zoomScale;
            float width = size.width * scale, height = size.height * scale;
            float x = (getWidth() - width) / 2, y = (getHeight() - height) / 2;
            if (zoomCenter != null && zoomScale > 1f) {
                x = getWidth() / 2f - zoomCenter.x * scale;
                y = getHeight() / 2f - (size.height - zoomCenter.y) * scale;
            }
            return PageDrawer.pdfToCanvas(size.width, size.height, x, y, width, height);
        }

        private PointF toPdf(float x, float y) {
            Matrix viewToPdf = new Matrix();
            pdfToView().invert(viewToPdf);
            float[] point = {x, y};
            viewToPdf.mapPoints(point);
            return new PointF(point[0], point[1]);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (document == null) return false;
            PointF point = toPdf(event.getX(), event.getY());
            // Only one finger is handled here. A tap or a drawn stroke works, but pinch and drag
            // gestures neither zoom nor scroll in this stub. The SDK's fragment zooms and scrolls
            // pages by gesture.
            switch (event.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    downX = event.getX();
                    downY = event.getY();
                    if (creationMode != null) {
                        stroke = new ArrayList<>();
                        stroke.add(point);
                    }
                    return true;
                case MotionEvent.ACTION_MOVE:
                    if (stroke != null) {
                        stroke.add(point);
                        invalidate();
                    }
                    return true;
                case MotionEvent.ACTION_UP:
                    if (stroke != null) {
                        stroke.add(point);
                        List<PointF> points = stroke;
                        stroke = null;
                        creationMode.finishDrawing(points);
                    } else if (Math.abs(event.getX() - downX) <= touchSlop && Math.abs(event.getY() - downY) <= touchSlop) {
                        onTap(event, point);
                    }
                    return true;
                case MotionEvent.ACTION_CANCEL:
                    stroke = null;
                    invalidate();
                    return true;
                default:
                    return false;
            }
        }

        private void onTap(MotionEvent event, PointF point) {
            Size size = document.getPageSize(pageIndex);
            if (point.x < 0 || point.y < 0 || point.x > size.width || point.y > size.height) {
                for (DocumentListener listener : documentListeners) if (listener.onDocumentClick()) return;
                clearSelectedAnnotations();
                return;
            }
            Annotation hit = null;
            List<Annotation> annotations = document.getAnnotationProvider().getAnnotations(pageIndex);
            Collections.reverse(annotations);
            for (Annotation annotation : annotations) {
                RectF box = annotation.getBoundingBox();
                if (point.x >= box.left && point.x <= box.right && point.y >= box.bottom && point.y <= box.top) {
                    hit = annotation;
                    break;
                }
            }
            for (DocumentListener listener : documentListeners) {
                if (listener.onPageClick(document, pageIndex, event, point, hit)) return;
            }
            if (hit != null && configuration.isAnnotationEditable(hit.getType())) setSelectedAnnotation(hit);
            else clearSelectedAnnotations();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            if (document == null || getWidth() == 0) return;
            Matrix matrix = pdfToView();
            Size size = document.getPageSize(pageIndex);
            RectF page = new RectF(0, size.height, size.width, 0);
            matrix.mapRect(page);
            int width = Math.max(1, Math.round(page.width())), height = Math.max(1, Math.round(page.height()));
            Bitmap bitmap = document.renderPageToBitmap(getContext(), pageIndex, width, height);
            canvas.drawBitmap(bitmap, page.left, page.top, null);
            for (PdfDrawableProvider provider : drawableProviders) {
                for (android.graphics.drawable.Drawable drawable : provider.getDrawablesForPage(getContext(), document, pageIndex)) {
                    // In this stub, only note hints are placed with the page matrix, and any other
                    // drawable is drawn with the bounds it already has. The SDK instead gives each
                    // PdfDrawable the PDF-to-view transformation so that it positions itself.
                    if (drawable instanceof AnnotationNoteHinter.NoteHint) {
                        RectF bounds = new RectF(((AnnotationNoteHinter.NoteHint) drawable).pdfRect);
                        matrix.mapRect(bounds);
                        drawable.setBounds(Math.round(bounds.left), Math.round(bounds.top), Math.round(bounds.right), Math.round(bounds.bottom));
                    }
                    drawable.draw(canvas);
                }
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3);
            paint.setColor(Color.BLUE);
            for (Annotation annotation : selectedAnnotations) {
                if (annotation.getPageIndex() != pageIndex) continue;
                RectF box = annotation.getBoundingBox();
                matrix.mapRect(box);
                canvas.drawRect(box, paint);
            }
            if (stroke != null && stroke.size() > 1) {
                for (int i = 1; i < stroke.size(); i++) {
                    float[] p = {stroke.get(i - 1).x, stroke.get(i - 1).y, stroke.get(i).x, stroke.get(i).y};
                    matrix.mapPoints(p);
                    canvas.drawLine(p[0], p[1], p[2], p[3], paint);
                }
            }
        }
    }

    /** The running creation mode: its tool, and what it gives the creation handlers. */
    private final class CreationMode implements AnnotationCreationController, CreationModeController {
        private AnnotationTool tool;
        private final List<AnnotationToolHandler> handlers = new ArrayList<>();

        CreationMode(AnnotationTool tool) {
            this.tool = tool;
        }

        @Override
        public AnnotationTool getActiveAnnotationTool() { return tool; }

        @Override
        public void changeAnnotationCreationMode(AnnotationTool tool) {
            this.tool = tool;
            for (OnAnnotationCreationModeChangeListener listener : creationModeListeners) listener.onChangeAnnotationCreationMode(this);
        }

        /** Makes the drawn points (PDF coordinates) into an annotation of the active tool on the shown page. */
        void finishDrawing(List<PointF> points) {
            Annotation annotation;
            PointF first = points.get(0), last = points.get(points.size() - 1);
            RectF rect = new RectF(Math.min(first.x, last.x), Math.max(first.y, last.y), Math.max(first.x, last.x), Math.min(first.y, last.y));
            switch (tool) {
                case INK:
                case SIGNATURE:
                    InkAnnotation ink = new InkAnnotation(pageIndex);
                    ink.setBorderWidth(2f);
                    ink.setLines(Collections.singletonList(points));
                    annotation = ink;
                    break;
                case LINE:
                    annotation = new LineAnnotation(pageIndex, first, last);
                    break;
                case SQUARE:
                    annotation = new SquareAnnotation(pageIndex, rect);
                    break;
                case CIRCLE:
                    annotation = new CircleAnnotation(pageIndex, rect);
                    break;
                // Any other tool creates nothing in this stub, and the stroke is dropped. The
                // SDK's fragment also creates annotations for tools such as text, note and
                // highlight.
                default:
                    invalidatePage();
                    return;
            }
            prepareAnnotation(annotation);
            annotation.setColor(getColor());
            document.getAnnotationProvider().addAnnotationToPage(annotation);
            undoManager.record(AnnotationEdit.forCreation(annotation));
        }

        @Override
        public void registerHandler(AnnotationToolHandler handler) { if (!handlers.contains(handler)) handlers.add(handler); }

        @Override
        public void unregisterHandler(AnnotationToolHandler handler) { handlers.remove(handler); }

        @Override
        public Context getContext() { return requireContext(); }

        @Override
        public PdfFragment getFragment() { return PdfFragment.this; }

        @Override
        public void prepareAnnotation(Annotation annotation) {
            annotation.setCreator(PSPDFKitPreferences.get(requireContext()).getAnnotationCreator(null));
        }

        @Override
        public UndoManager getEditRecorder() { return undoManager; }

        @Override
        public AnnotationManager getAnnotationManager() { return PdfFragment.this; }

        @Override
        public int getColor() { return getAnnotationPreferences().getColor(tool); }
    }
}
