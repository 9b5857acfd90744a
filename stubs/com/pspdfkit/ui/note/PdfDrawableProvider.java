// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui.note;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.pspdfkit.document.PdfDocument;

import java.util.List;

/** Supplies drawables shown over a page. */
public abstract class PdfDrawableProvider {
    public abstract List<? extends Drawable> getDrawablesForPage(Context context, PdfDocument document, int pageIndex);
}
