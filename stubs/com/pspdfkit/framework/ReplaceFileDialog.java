// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.framework;

import android.content.DialogInterface;

/** Button listeners of the "replace file?" prompt. */
public final class ReplaceFileDialog {

    public interface ReplaceFileCallback {
        void onReplaceConfirmed();

        void onReplaceCancelled();
    }

    public static final class PositiveButtonListener implements DialogInterface.OnClickListener {
        private final ReplaceFileCallback callback;

        public PositiveButtonListener(ReplaceFileCallback callback) { this.callback = callback; }

        @Override
        public void onClick(DialogInterface dialog, int which) { callback.onReplaceConfirmed(); }
    }

    public static final class NegativeButtonListener implements DialogInterface.OnClickListener {
        private final ReplaceFileCallback callback;

        public NegativeButtonListener(ReplaceFileCallback callback) { this.callback = callback; }

        @Override
        public void onClick(DialogInterface dialog, int which) { callback.onReplaceCancelled(); }
    }
}
