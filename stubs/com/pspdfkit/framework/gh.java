// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import java.util.ArrayList;
import java.util.List;

/** List helper as NativeConverters uses it (name kept as the callers write it). */
public final class gh {
    /** A copy of the values as an ArrayList, null for null. */
    public static ArrayList<Float> a(List<Float> values) {
        return values == null ? null : new ArrayList<>(values);
    }
}
