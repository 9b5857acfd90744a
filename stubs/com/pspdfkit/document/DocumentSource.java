// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.document;

import android.net.Uri;

/** Where a document was opened from. */
public class DocumentSource {
    private final Uri fileUri;

    public DocumentSource(Uri fileUri) { this.fileUri = fileUri; }

    /** The document's Uri when it is a file:// Uri, else null. */
    public Uri getFileUri() { return fileUri != null && "file".equals(fileUri.getScheme()) ? fileUri : null; }
}
