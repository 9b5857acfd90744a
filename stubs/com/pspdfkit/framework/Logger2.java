// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.util.Log;

/** Logs through android.util.Log; priorities are Log's (2 = VERBOSE ... 7 = ASSERT), higher ones as ERROR. */
public final class Logger2 {
    public static void log(int priority, String tag, String message, Throwable throwable) {
        Log.println(Math.min(Math.max(priority, Log.VERBOSE), Log.ERROR), tag,
                message + (throwable != null ? "\n" + Log.getStackTraceString(throwable) : ""));
    }

    public static void log(int priority, String tag, Throwable throwable, String format, Object... args) {
        log(priority, tag, args.length == 0 ? format : String.format(format, args), throwable);
    }

    public static void w(String tag, String message) {
        Log.w(tag, message);
    }

    public static void warning(String tag, String message) {
        Log.w(tag, message);
    }
}
