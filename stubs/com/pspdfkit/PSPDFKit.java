// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit;

import android.content.Context;
import android.net.Uri;

import com.pspdfkit.document.PdfDocumentLoader;
import com.pspdfkit.exceptions.PSPDFKitException;

import java.io.InputStream;

/** Entry points of the PDF library (the stand-in needs no licence and no initialization). */
public final class PSPDFKit {

    /** True when the Uri can be read and holds a PDF document. */
    public static boolean isOpenableUri(Context context, Uri uri) {
        try (InputStream in = PdfDocumentLoader.openInputStream(context, uri)) {
            byte[] head = new byte[5];
            return in.read(head) == 5 && new String(head, "US-ASCII").equals("%PDF-");
        } catch (Exception e) {
            return false;
        }
    }

    /** Drops cached page renderings; the stand-in renders on demand and caches none. */
    public static void clearCaches(Context context, boolean clearDiskCache) {
        if (context == null) throw new PSPDFKitException("Context may not be null.");
    }
}
