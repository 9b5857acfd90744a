// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework.views.page;

import android.content.Context;
import android.graphics.Matrix;
import android.widget.FrameLayout;

import com.pspdfkit.annotations.Annotation;
import com.pspdfkit.configuration.PdfConfiguration;
import com.pspdfkit.document.PdfDocument;
import com.pspdfkit.framework.PageEditor;
import com.pspdfkit.framework.PageRenderView;

import java.util.ArrayList;
import java.util.List;

/** One page's view: holds the page's state, its pdf-to-view transformation and the annotation views on it. */
public class PageLayout extends FrameLayout {

    public static final class State {
        public final PdfDocument document;
        public final int pageIndex;
        private final List<Annotation> editedAnnotations = new ArrayList<>();

        public State(PdfDocument document, int pageIndex) {
            this.document = document;
            this.pageIndex = pageIndex;
        }

        public void addEditedAnnotation(Annotation annotation) {
            if (!editedAnnotations.contains(annotation)) editedAnnotations.add(annotation);
        }

        public void removeEditedAnnotation(Annotation annotation) {
            editedAnnotations.remove(annotation);
        }

        public List<Annotation> getEditedAnnotations() {
            return new ArrayList<>(editedAnnotations);
        }
    }

    private final State state;
    private final PdfConfiguration configuration;
    private final PageEditor pageEditor = new PageEditor();
    private final PageRenderView renderView;
    private final Matrix pdfToView = new Matrix();

    public PageLayout(Context context, PdfDocument document, int pageIndex, PdfConfiguration configuration) {
        super(context);
        this.state = new State(document, pageIndex);
        this.configuration = configuration;
        renderView = new PageRenderView(context);
        addView(renderView);
    }

    public State getState() { return state; }

    public PdfConfiguration getPdfConfiguration() { return configuration; }

    public PageEditor getPageEditor() { return pageEditor; }

    /** Fills {@code out} (or a new matrix when null) with the page's pdf-to-view transformation. */
    public Matrix getPdfToViewTransformation(Matrix out) {
        Matrix result = out != null ? out : new Matrix();
        result.set(pdfToView);
        return result;
    }

    public void setPdfToViewTransformation(Matrix matrix) {
        pdfToView.set(matrix);
    }

    public void redrawOverlay() {
        invalidate();
    }

    public void refresh(boolean forceRedraw) {
        invalidate();
    }

    /** Re-renders the page; the listener hears when it is done. */
    public void refreshRendering(boolean forceRedraw, final PageRenderView.OnPageRenderedListener listener) {
        renderView.invalidate();
        if (listener != null) post(() -> listener.onPageRendered(renderView, state.pageIndex));
    }
}
