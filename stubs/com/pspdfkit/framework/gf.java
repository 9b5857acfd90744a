// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.os.Looper;

/** Thread check as fn.kt uses it (name kept as the callers write it). */
public final class gf {
    /** Throws with the given message unless called on the main thread. */
    public static void a(String message) {
        if (Looper.myLooper() != Looper.getMainLooper()) throw new IllegalStateException(message);
    }
}
