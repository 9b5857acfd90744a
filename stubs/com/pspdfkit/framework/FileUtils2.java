// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public final class FileUtils2 {
    /** Path of a new empty file with the extension in the cache dir, or null if it can't be made. */
    public static String createTempFile(Context context, String extension) {
        try {
            return File.createTempFile("pspdfkit", "." + extension, context.getCacheDir()).getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    public static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) out.write(buffer, 0, read);
    }
}
