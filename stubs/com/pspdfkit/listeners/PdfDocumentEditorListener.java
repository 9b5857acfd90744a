// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.listeners;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import com.pspdfkit.ui.PdfDocumentEditor;

import java.util.HashSet;

/** Handles the document editor's done, export and file chooser steps. */
public interface PdfDocumentEditorListener {

    interface OnFileWriteCompleteListener {
        void onFileWriteComplete(Uri fileUri);
    }

    void onDone(Context context, PdfDocumentEditor documentEditor, View anchorView, boolean isVisibleForAccessibility,
                OnFileWriteCompleteListener writeCompleteListener);

    void onExportPages(Context context, PdfDocumentEditor documentEditor, HashSet<Integer> modifiedPages,
                       OnFileWriteCompleteListener writeCompleteListener);

    void onFileChooserResult(Context context, Uri destinationUri, int requestCode, OnFileWriteCompleteListener writeCompleteListener);
}
