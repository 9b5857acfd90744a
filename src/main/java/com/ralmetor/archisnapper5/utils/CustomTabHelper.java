package com.ralmetor.archisnapper5.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page for the user (the share link of an observation). androidx.browser's Custom Tabs
 * are not available to this build, so the page opens in the browser through a plain view intent.
 */
public class CustomTabHelper {

    public static void showPage(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
