package com.ralmetor.archisnapper5.helpers;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Carries the sketch and draw-on-plan results (sent under the "receiverTag" extra) back to the
 * PicturesManager that started those screens.
 */
public class PictureResultReceiver extends ResultReceiver {

    private Receiver receiver;

    public PictureResultReceiver(Handler handler) {
        super(handler);
    }

    public void setReceiver(Receiver receiver) {
        this.receiver = receiver;
    }

    @Override
    protected void onReceiveResult(int resultCode, Bundle resultData) {
        if (receiver != null) {
            receiver.onReceiveResult(resultCode, resultData);
        }
    }

    public interface Receiver {
        void onReceiveResult(int resultCode, Bundle resultData);
    }
}
