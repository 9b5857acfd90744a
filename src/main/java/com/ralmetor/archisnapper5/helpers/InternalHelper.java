/*
 * Two small helpers: a network connectivity check and a one-button error dialog.
 */
package com.ralmetor.archisnapper5.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;

public class InternalHelper {

    /**
     * Returns true only when an active network exists and reports itself connected. A missing
     * ConnectivityManager or no active network gives false.
     */
    public static boolean isNetworkAvailable(Context context) {
        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));
        final NetworkInfo netInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
        return netInfo != null && netInfo.isConnected();
    }

    /**
     * Shows a cancelable dialog with the given title and body and a single OK button.
     */
    public static void showErrorDialog(String title, String body, Context context) {
        new DialogCustom()
                .title(title)
                .body(body)
                .firstButtonText(context.getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(context)
                .show();
    }
}
