// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.app.ProgressDialog;
import android.content.Context;
import android.widget.Toast;

/** Shows an indeterminate progress dialog with a message; an error dismisses it and shows a toast. */
public final class ProgressDialogHelper {
    private ProgressDialog dialog;

    public void show(Context context, int messageRes) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
        dialog.setMessage(context.getString(messageRes));
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null) dialog.dismiss();
        dialog = null;
    }

    public void showError(Context context, int messageRes) {
        dismiss();
        Toast.makeText(context, messageRes, Toast.LENGTH_LONG).show();
    }
}
