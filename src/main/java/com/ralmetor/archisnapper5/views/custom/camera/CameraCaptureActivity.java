/*
 * Runs a full-screen still-photo capture screen on the legacy android.hardware.Camera API. It
 * opens a camera, shows its preview on the layout's surface view, and lets the user switch
 * cameras, toggle the torch, tap to autofocus, pinch or double-tap to zoom, and take one JPEG
 * picture. The picture bytes are left in the static imageBites field, and the result intent
 * carries only the "angle" extra. The camera id and the angles are static, so they outlive one
 * instance of the screen. The camera is released in onPause and reopened in onResume. The shared
 * params object links opening, flash and zoom, so openCamera must run before any zoom gesture.
 */
package com.ralmetor.archisnapper5.views.custom.camera;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.base.BaseLegacyActivity;

import java.io.IOException;
import java.util.List;

import timber.log.Timber;

/**
 * Implements SurfaceHolder.Callback so that surfaceChanged can attach the preview to the surface
 * once it exists or changes size.
 */
public class CameraCaptureActivity extends BaseLegacyActivity implements SurfaceHolder.Callback {

    private Camera mCamera;
    private CameraView surfaceView;
    private SurfaceHolder surfaceHolder;
    /**
     * -1 means no camera has been chosen yet. Because the field is static, a camera picked with
     * the switch button stays selected the next time this screen opens in the same process.
     */
    private static int cameraId        = -1;
    /**
     * Rotation handed back to the caller as the "angle" extra, computed in
     * setCameraDisplayOrientation.
     */
    private static int angleToSend     = 0 ;
    private        ImageView switchCamera;
    private        ImageView switchFlash;
    private        ImageView captureImage;
    /**
     * Rotation applied to the on-screen preview only.
     */
    private static int angle           = 0 ;
    /**
     * Holds the JPEG of the last capture; the result intent carries only the angle, so the picture
     * itself is passed on through this field.
     */
    public  static byte[] imageBites   = new byte[0];

    /**
     * Cached camera parameters; the zoom handlers read and write this copy. It is refreshed in
     * openCamera and configureFlash.
     */
    private Camera.Parameters params;
    /**
     * Finger spread in inches at the previous pinch event; it decides whether the next move zooms
     * in or out.
     */
    private float          distance    = 0;
    private Uri            uri         = null;
    /**
     * Torch state as last applied; it survives a pause so onResume can turn the torch back on.
     */
    private boolean isFlashOn          = false;

    /**
     * Current zoom step, from 0 up to maxZoom.
     */
    private int    zoom;
    private int    maxZoom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera_capture);

        zoom   = 0;
        maxZoom = 0;

        uri = getIntent().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        switchCamera = findViewById(R.id.switch_camera);
        switchCamera.setOnClickListener(view -> switchCameraId());

        switchFlash = findViewById(R.id.switch_flash);
        switchFlash.setOnClickListener(view -> configureFlash());

        captureImage = findViewById(R.id.capture_image);
        // The dialog stays up until the picture callback or onPause hides it.
        captureImage.setOnClickListener(view -> {
            showProgressDialog("Take picture", false);
            capture();
        });

        // Only swaps the icon for the pressed state; returning false lets the click listener above
        // still fire.
        captureImage.setOnTouchListener((view, motionEvent) -> {
            if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                captureImage.setImageResource(R.drawable.ic_photo_capture_click);
            } else if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                captureImage.setImageResource(R.drawable.ic_photo_capture);
            }
            return false;
        });

        surfaceView = findViewById(R.id.surfaceview);
        surfaceHolder = surfaceView.getHolder();
        surfaceHolder.addCallback(this);
        surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        // The surface may not exist yet at this point, so surfaceChanged sets the preview display
        // again once it does.
        openCamera();

        // Must come after openCamera, because the gesture handlers read params.
        setZoomListener();
    }


    private void openCamera(){
        // On the first open the first back-facing camera is chosen; later opens reuse the static
        // id.
        if (cameraId == -1) getCameraId();
        try {
            mCamera = Camera.open(cameraId);
            mCamera.setPreviewDisplay(surfaceHolder);
            mCamera.startPreview();
            params = mCamera.getParameters();

            // Sets the preview rotation and the angle to send for whichever camera was just
            // opened.
            setCameraDisplayOrientation(this, mCamera);

            // Focus preference: continuous-picture first, then continuous-video, otherwise plain
            // auto.
            List<String> FocusModes = params.getSupportedFocusModes();
            if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else if (FocusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_AUTO);
            }

            // A camera without that focus mode keeps its defaults and stays usable.
            try {
                mCamera.setParameters(params);
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {
            e.printStackTrace();
            releaseCamera();
            Toast.makeText(CameraCaptureActivity.this,"Can`t open camera", Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    private void configureFlash(){
        try {
            // Reads fresh parameters, so the cached copy used by zoom is replaced here as well.
            params = mCamera.getParameters();
            if (isFlashOn) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            } else {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            }

            mCamera.setParameters(params);
            // The state flips only after setParameters succeeds, so a rejected torch mode leaves
            // isFlashOn as it was.
            isFlashOn = !isFlashOn;
        } catch (Exception e){
            Toast.makeText(CameraCaptureActivity.this,"Can`t turn on flash", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }



    }

    /**
     * Safe to call repeatedly: after the first call mCamera is null, so onPause followed by
     * onDestroy releases only once.
     */
    private void releaseCamera(){
        // stop and release camera
        if (mCamera != null){
            mCamera.stopPreview();
            mCamera.release();
            mCamera = null;
        }
    }

    private void capture(){
        // Only the JPEG callback is given; the shutter, raw and postview callbacks are null.
        mCamera.takePicture(null, null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera camera) {
                imageBites = data;
                // Blocks a second capture, since the camera is released just below.
                captureImage.setEnabled(false);
                // Reuses the launching intent, with whatever extras it already carries, as the
                // result.
                Intent returnIntent = getIntent();
                returnIntent.putExtra("angle",angleToSend);
                setResult(Activity.RESULT_OK,returnIntent);
                releaseCamera();
                hideProgressDialog();
                CameraCaptureActivity.this.finish();
            }
        });
    }

    /**
     * Returns the cached id if there is one, otherwise the index of the first back-facing camera.
     * It stays -1 when no camera faces back.
     */
    private static int getCameraId() {
        if (cameraId != -1) return cameraId;
        Camera.CameraInfo camInfo = new Camera.CameraInfo();
        int numberCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberCameras; i++) {
            Camera.getCameraInfo(i, camInfo);
            if (camInfo.facing ==
                    Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    /**
     * Picks the first index that differs from the current id. With cameras 0 and 1 it toggles
     * between them; with 0, 1 and 2 it goes 0→1, 1→0 and 2→0, so index 2 is never reached. When
     * the id is still -1, nothing changes. The camera is then reopened, which also redoes the
     * orientation.
     */
    private void switchCameraId(){
        int cameraCount = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        cameraCount = Camera.getNumberOfCameras();
        Timber.e("---get photo  switchCameraId numberOfCameras: "+cameraCount);
        for ( int camIdx = 0; camIdx < cameraCount ; camIdx++ ){
            Camera.getCameraInfo( camIdx, cameraInfo );
            if (cameraId != camIdx && cameraId != -1){
                cameraId = camIdx;
                break;
            }
        }
        releaseCamera();
        openCamera();
    }

    /**
     * Функция устанавливает ориентацию превью камеры с учётом поворота экрана, так же вычисляет
     * угол, с которым захватываются кадры.
     * @param activity (Активити в котором находится камера).
     * @param camera (Открытая камера).
     */
    private void setCameraDisplayOrientation(Activity activity, Camera camera) {
        Timber.i("---Surface setCameraDisplayOrientation");
        int degrees = 0;

        // getCameraId returns the stored id when one is set, so a switched camera is kept here.
        cameraId = getCameraId();
        Timber.e("---get photo  switchCameraId cameraId: "+cameraId);
        Camera.CameraInfo info = new Camera.CameraInfo();
        Camera.getCameraInfo(cameraId, info);

        // Display rotation converted to degrees for the formulas below.
        int rotation = activity.getWindowManager().getDefaultDisplay().getRotation();
        switch (rotation) {
            case Surface.ROTATION_0: degrees = 0;
                break;
            case Surface.ROTATION_90: degrees = 90;
                break;
            case Surface.ROTATION_180: degrees = 180;
                break;
            case Surface.ROTATION_270: degrees = 270;
                break;
        }

        // Default for a front camera held upright: the sensor orientation unchanged.
        angleToSend = info.orientation;
        // Front camera: the second step undoes the mirrored preview. Example: orientation 270,
        // display at 90 → (270+90)%360 = 0, then (360−0)%360 = 0, and angleToSend = 0. Back
        // camera, orientation 90, display at 0 → angle 90 and angleToSend 90.
        if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
            angle = (info.orientation + degrees) % 360;
            angle = (360 - angle) % 360;
            if(degrees != 0) angleToSend = (angleToSend + degrees) % 360;
        } else {
            angle = (info.orientation - degrees + 360) % 360;
            angleToSend = angle;
        }
        // Rotates only the preview; the JPEG bytes are not rotated, which is why the angle is
        // returned to the caller.
        camera.setDisplayOrientation(angle);
    }

    private void setZoomListener(){
        // A single tap on the preview starts autofocus when auto focus is supported; the result is
        // ignored.
        surfaceView.setOnClickListener(view -> {
            if (mCamera.getParameters().getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_AUTO)) {
                mCamera.autoFocus((success, camera) -> {
                });
            }
        });
        // A double tap jumps between no zoom and full zoom. When zoom is unsupported, maxZoom is 0
        // and zoom stays 0.
        final GestureDetector gestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            /**
             * А здесь переключаем максимальный и минимальный уровни зума при дабл тапе по полотну.
             */
            @Override public boolean onDoubleTap(MotionEvent motionEvent) {
                maxZoom = params.getMaxZoom();

                if (zoom < maxZoom) {
                    zoom = maxZoom;
                } else {
                    zoom = 0;
                }

                setZoom();

                return super.onDoubleTap(motionEvent);
            }
        });
        // Multi-finger events are handled here and always consumed. ACTION_POINTER_DOWN records
        // the starting spread and each move steps the zoom; single-finger events go to the gesture
        // detector.
        surfaceView.setOnTouchListener((view, motionEvent) -> {
            int action = motionEvent.getActionMasked();
            if (motionEvent.getPointerCount() > 1) {
                if (action == MotionEvent.ACTION_POINTER_DOWN) {
                    distance = getScreenDistance(motionEvent);
                } else if (action == MotionEvent.ACTION_MOVE && params.isZoomSupported()) {
                    handleZoom(motionEvent);
                }
                return true;
            }
            return gestureDetector.onTouchEvent(motionEvent);
        });
    }

    /**
     * Функция возвращает приблизительный размер "дистанции" между пальцами. Вычисляется в дюймах.
     */
    public float getScreenDistance(MotionEvent motionEvent) {
        float x1 = motionEvent.getX(0);
        float x2 = motionEvent.getX(1);
        float y1 = motionEvent.getY(0);
        float y2 = motionEvent.getY(1);
        Timber.i("--- getScreenDistance x1: "+x1+" x2: "+x2+ " y1: "+y1+" y2: "+y2);

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        // Pixel offsets are divided by the per-axis dpi. Example: 320 px apart horizontally at 160
        // xdpi and 0 vertically gives 2 inches.
        float inchesInX = Math.abs(x1 - x2)/dm.xdpi;
        float inchesInY = Math.abs(y1 - y2)/dm.ydpi;
        return (float) Math.sqrt(Math.pow(inchesInX, 2) +
                Math.pow(inchesInY, 2));
    }

    /**
     * В данном методе зум увеличивается или уменьшается на один шаг в зависимости от того, увеличилась или
     * уменьшилась дистанция между пальцами.
     */
    private void handleZoom(MotionEvent motionEvent) {
        // Starts from the zoom in the cached params. Each move event changes zoom by at most one
        // step, however far the fingers moved, and equal spreads leave it unchanged.
        maxZoom = params.getMaxZoom();
        zoom = params.getZoom();
        float newDist = getScreenDistance(motionEvent);
        if (newDist > distance) {
            //zoom in
            if (zoom < maxZoom)
                zoom++;
        } else if (newDist < distance) {
            //zoom out
            if (zoom > 0)
                zoom--;
        }
        // The next move is compared with this event, not with the start of the pinch.
        distance = newDist;
        setZoom();
    }

    private void setZoom(){
        Timber.e("--- getScreenDistance distance: "+ distance + " maxZoom: "+maxZoom+" zoom: "+zoom);
        // A rejected zoom value is only logged.
        try {
            params.setZoom(zoom);
            mCamera.setParameters(params);
        } catch (Exception e) {
            Timber.e("--- getScreenDistance setZoom Exception: "+e);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // mCamera is null between a release and the next open, so surface changes in that window
        // are ignored.
        if (mCamera == null) return;
        try {
            // Reattaches the preview to the current surface and restarts it, so the preview
            // follows a new surface or size.
            mCamera.setPreviewDisplay(holder);
            mCamera.startPreview();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        Log.e("---Surface", "---Surface surfaceCreated");
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        Log.e("---Surface", "---Surface surfaceDestroyed");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onCreate already opened the camera, so this only reopens after onPause released it.
        if (mCamera == null) {
            openCamera();
            // The torch went off with the released camera; it is turned back on.
            if (isFlashOn && mCamera != null) {
                // Cleared first so the toggle in configureFlash lands on torch.
                isFlashOn = false;
                configureFlash();
            }
        }
    }

    @Override
    protected void onPause() {
        // A capture still running is dropped with the camera, so its dialog goes too.
        hideProgressDialog();
        // Releasing on pause frees the camera for other apps; the matching open is in onResume.
        releaseCamera();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Does nothing if onPause has already released the camera.
        releaseCamera();
        super.onDestroy();
    }
}
