// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.pspdfkit.configuration.activity.PdfActivityConfiguration;

/** Builds the Intent that opens a document in a PdfActivity (or the given subclass). */
public final class PdfActivityIntentBuilder {
    public static final String EXTRA_URI = "PSPDFKit.DocumentUri";
    public static final String EXTRA_CONFIGURATION = "PSPDFKit.Configuration";

    private final Context context;
    private final Uri uri;
    private PdfActivityConfiguration configuration;
    private Class<? extends PdfActivity> activityClass = PdfActivity.class;

    private PdfActivityIntentBuilder(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public static PdfActivityIntentBuilder fromUri(Context context, Uri uri) {
        return new PdfActivityIntentBuilder(context, uri);
    }

    public PdfActivityIntentBuilder configuration(PdfActivityConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public PdfActivityIntentBuilder activityClass(Class<? extends PdfActivity> activityClass) {
        this.activityClass = activityClass;
        return this;
    }

    public Intent build() {
        Intent intent = new Intent(context, activityClass);
        intent.putExtra(EXTRA_URI, uri);
        if (configuration != null) intent.putExtra(EXTRA_CONFIGURATION, configuration);
        return intent;
    }
}
