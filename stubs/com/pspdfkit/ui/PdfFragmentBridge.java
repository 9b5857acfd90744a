// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.view.View;

import com.pspdfkit.utils.Size;

/** Reads view state of a PdfFragment. */
public final class PdfFragmentBridge {
    /**
     * Fills {@code out} with the part of the page that is visible, in PDF coordinates (top &gt; bottom): the
     * whole page when it is not shown or fits in the view.
     */
    public static void getVisiblePdfRect(PdfFragment fragment, RectF out, int pageIndex) {
        Size size = fragment.getDocument().getPageSize(pageIndex);
        RectF page = new RectF(0, size.height, size.width, 0);
        View view = fragment.getView();
        if (view != null && view.getWidth() > 0 && pageIndex == fragment.getPageIndex()) {
            Matrix viewToPdf = new Matrix();
            fragment.getPdfToViewTransformation().invert(viewToPdf);
            RectF visible = new RectF(0, 0, view.getWidth(), view.getHeight());
            viewToPdf.mapRect(visible);
            float top = Math.min(page.top, visible.bottom), bottom = Math.max(page.bottom, visible.top);
            page.set(Math.max(page.left, visible.left), top, Math.min(page.right, visible.right), bottom);
        }
        out.set(page);
    }
}
