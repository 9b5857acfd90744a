// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.Context;
import android.view.View;

public final class ResourceStringUtils {
    /** The string resource, formatted with the arguments if any (the view is only a layout hint). */
    public static String getString(Context context, int resId, View view, Object... args) {
        return args == null || args.length == 0 ? context.getString(resId) : context.getString(resId, args);
    }
}
