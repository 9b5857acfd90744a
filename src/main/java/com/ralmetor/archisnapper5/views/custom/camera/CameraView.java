package com.ralmetor.archisnapper5.views.custom.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

/**
 * The camera preview surface of CameraCaptureActivity (declared in activity_camera_capture): the
 * activity takes its holder for the preview and sets its click and touch listeners.
 */
public class CameraView extends SurfaceView {

    public CameraView(Context context) {
        super(context);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
