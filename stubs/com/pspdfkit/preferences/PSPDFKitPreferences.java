// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.preferences;

import android.content.Context;
import android.content.SharedPreferences;

/** Settings kept across starts; the annotation creator is set as the creator of each new annotation. */
public final class PSPDFKitPreferences {
    private static final String FILE = "pspdfkit_preferences";
    private static final String ANNOTATION_CREATOR = "annotation_creator";
    private final SharedPreferences preferences;

    private PSPDFKitPreferences(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences(FILE, Context.MODE_PRIVATE);
    }

    public static PSPDFKitPreferences get(Context context) {
        return new PSPDFKitPreferences(context);
    }

    public void setAnnotationCreator(String creator) {
        preferences.edit().putString(ANNOTATION_CREATOR, creator).apply();
    }

    public String getAnnotationCreator(String defaultValue) {
        return preferences.getString(ANNOTATION_CREATOR, defaultValue);
    }
}
