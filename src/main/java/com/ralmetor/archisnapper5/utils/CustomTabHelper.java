package com.ralmetor.archisnapper5.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

/**
 * Opens a web page for the user (the share link of an observation) in the browser.
 */
public class CustomTabHelper {

    public static void showPage(String url, Activity activity) {
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
