/*
 * Captures or imports photos for a site, a visit or a checklist item and stores each as a
 * full-size JPEG plus a 200x200 thumbnail in the app-private "pictures" directory, then records it
 * in Realm. Photos can come from the system camera, the gallery picker, the sketch screen or the
 * PDF drawing screen; the last two report back through the result receiver into onReceiveResult.
 * Camera and gallery results arrive through onActivityResult, which choosePhoto routes to a
 * decoder that ends in saveBitmap; saveBitmap resizes, writes both files, tags them with the last
 * known location and calls savePhotoInDB. Callers must call setContext with an Activity and set
 * exactly one of the isSitePicture, isChecklistPicture or isVisitPicture flags, along with the
 * matching uuid, before any capture starts. The location fix and the GPS-check switch are static,
 * so every instance shares them.
 */
package com.ralmetor.archisnapper5.helpers;

import android.Manifest;
import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.exifinterface.media.ExifInterface;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.LocationSettingsStates;
import com.google.android.gms.location.LocationSettingsStatusCodes;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.SharedPrefs;
import com.ralmetor.archisnapper5.data.models.Backup;
import com.ralmetor.archisnapper5.data.models.BasePictureInterface;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.FileUtils;
import com.ralmetor.archisnapper5.utils.GPSUtil;
import com.ralmetor.archisnapper5.utils.dialog.DialogCustom;
import com.ralmetor.archisnapper5.views.activities.DocumentListKActivity;
import com.ralmetor.archisnapper5.views.activities.PictureActivity;
import com.ralmetor.archisnapper5.views.custom.camera.CameraCaptureActivity;
import com.ralmetor.archisnapper5.views.custom.dialog.TransparentProgressDialog;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import io.realm.Realm;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.channels.FileChannel;
import java.util.Date;
import java.util.UUID;

import timber.log.Timber;

public class PicturesManager extends AppCompatActivity implements PictureResultReceiver.Receiver {

    /**
     * Request codes passed to requestPermissions by the check* methods. Values 1 to 4 do not
     * collide with the picker, camera or GPS request codes used with startActivityForResult.
     */
    public final static int PERMISSION_REQUEST_DIALOG = 1;
    public final static int PERMISSION_REQUEST_DIALOG_AND_HIDE_BUTTON = 2;
    public final static int PERMISSION_REQUEST_DIALOG_AND_TAKE_PHOTOS = 3;
    public final static int PERMISSION_REQUEST_DIALOG_DOWNLOAD_ALL = 4;

    /**
     * Request codes for the gallery picker and the camera; choosePhoto branches on them.
     */
    private int PICK_PHOTO_FROM_LIBRARY = 10010;
    private int PICK_PHOTO_FROM_CAMERA = 10020;

    /**
     * Temporary DCIM file that the camera writes to. It is saved and restored across activity
     * recreation under "photopath", and saveBitmap deletes it when called with imageFileExist set
     * to true.
     */
    private File originalPhotoFile;
    /**
     * Holds the last bitmap decoded by photoFromCameraData. The value stays on the instance
     * between calls.
     */
    private Bitmap bitmap;


    /**
     * Host activity from setContext. Several methods cast it to Activity or AppCompatActivity, so
     * a non-activity Context would fail at those casts.
     */
    private Context context;
    private DialogNewPhoto mDialogNewPhoto = new DialogNewPhoto();

    /**
     * Turns the new-photo dialog buttons into a capture flow. Every flow ends in saveBitmap,
     * either directly or through the result receiver.
     */
    private DialogNewPhoto.OnDialogButtonClickListener photoDialogListener = new DialogNewPhoto.OnDialogButtonClickListener() {
        @Override
        public void onClickedDialogButtonDrawOnPdf() {

            // Each owner that has a site overwrites the uuids chosen before it, so the checklist
            // item's visit and site win over visit, and visit wins over site. A visit or checklist
            // item without a site contributes nothing.
            Intent intent = new Intent(context, DocumentListKActivity.class);
            String siteUuid = null;
            String visitUuid = null;
            if (site != null) siteUuid = site.getUuid();
            if (visit != null) {
                if (visit.getSite() != null) {
                    siteUuid = visit.getSite().getUuid();
                    visitUuid = visit.getUuid();
                }
            }
            if (checklistItem != null) {
                if (checklistItem.getVisit() != null && checklistItem.getVisit().getSite() != null) {
                    siteUuid = checklistItem.getVisit().getSite().getUuid();
                    visitUuid = checklistItem.getVisit().getUuid();
                }
            }
            intent.putExtra("site_uuid", siteUuid);
            intent.putExtra("visit_uuid", visitUuid);
            intent.putExtra("save_image_mode", true);
            // The drawing screen reports its image back through this receiver, which delivers it
            // to onReceiveResult.
            intent.putExtra("receiverTag", resultReceiver);
            intent.putExtra("pdf_mode_select", true);
            context.startActivity(intent);
        }

        @Override
        public void onClickedDialogButtonTakeMultiplePhoto() {
            takeMultiplePhoto();
        }

        @Override
        public void onClickedDialogButtonTakeOnePhotoFromCamera() {
            openCameraStep();
        }

        @Override
        public void onClickedDialogButtonAddSketch() {
            startSketchActivity(null, null);
        }

        @Override
        public void onClickedDialogButtonChooseFromGallery() {
            // Multiple selection is allowed. Several picks come back as ClipData and a single pick
            // as getData(); photoFromGallery handles both.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT,
                    MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            ((Activity) context).startActivityForResult(
                    Intent.createChooser(intent, context.getString(R.string.select_picture)), PICK_PHOTO_FROM_LIBRARY);
        }
    };

    /**
     * These flags pick which owner type a picture belongs to. Every branch checks them in the
     * order site, checklist, visit. The casts of currentPicture in onReceiveResult and
     * deletePhotoInDB assume the set flag matches the picture's real type.
     */
    public boolean isSitePicture, isChecklistPicture, isVisitPicture;

    public BasePictureInterface currentPicture;
    public String siteUuid, checklistItemUuid, visitUuid;
    public Site site;
    public Visit visit;
    public ChecklistItem checklistItem;
    public OnListUpdate onListUpdate;
    /**
     * A fixed name, so each camera capture overwrites the same DCIM file.
     */
    public final static String TEMP_PHOTO_NAME = "xSnapperTempPhoto.jpg";
    public PictureResultReceiver resultReceiver;
    /**
     * Set by takeMultiplePhoto. While it is true, every successful camera result reopens the
     * camera. A cancelled or failed result clears it and does not show the error dialog.
     */
    private boolean takeAnotherPhoto;


    /**
     * new Handler() binds to the looper of the constructing thread, so results from other screens
     * are delivered on that thread. The instance must therefore be built on a looper thread.
     */
    public PicturesManager() {
        resultReceiver = new PictureResultReceiver(new Handler());
        resultReceiver.setReceiver(this);
    }


    public void setContext(Activity context) {
        this.context = context;
    }

    /**
     * Code 1 carries encoded image bytes under "image"; they are decoded and saved as a new,
     * resized picture. Code 2 stamps currentPicture with the current time and clears its uploaded
     * flag, inside a transaction. Every other code is ignored.
     */
    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {

        if (resultCode == 1) {
            byte[] byteArray = resultData.getByteArray("image");
            Bitmap bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length);
            saveBitmap(bitmap, false, true);

        } else if (resultCode == 2) {
            // A Realm instance is opened and closed for this one transaction on the receiver's
            // thread.
            Realm realm = Realm.getDefaultInstance();
            realm.executeTransaction(realm1 -> {
                if (isSitePicture && currentPicture != null) {
                    SitePicture picture = (SitePicture) currentPicture;
                    picture.setUpdatedAt(new Date());
                    picture.setUploaded(false);
                } else if (isChecklistPicture && currentPicture != null) {
                    ChecklistPicture picture = (ChecklistPicture) currentPicture;
                    picture.setUpdatedAt(new Date());
                    picture.setUploaded(false);
                } else if (isVisitPicture && currentPicture != null) {
                    VisitPicture picture = (VisitPicture) currentPicture;
                    picture.setUpdatedAt(new Date());
                    picture.setUploaded(false);
                }
            });
            realm.close();
        }
    }

    /**
     * Runs only when the save-photos preference is on. On an io thread it writes a gallery copy,
     * with checklistItemUuid passed to Backup.saveToGallery, then adds GPS tags to the path that
     * call returns. The caller does not wait for this.
     */
    private void saveBitmapToGallery(Bitmap bitmap) {
        if (bitmap == null) return;
        if (ManagerSharedPreferences.shouldSavePhotos()) {


            Observable.create(emitter -> {
                String savedPath = Backup.saveToGallery(context, bitmap, checklistItemUuid);
                addLocationExif(savedPath);
                emitter.onNext(true);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe();
        }

    }

    private void rxExample() {

        Observable.<Boolean>create(emitter -> {
            emitter.onNext(true);

        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean aBoolean) {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Timber.d("fatal -> error - " + e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }


                });

    }

    /**
     * Same work as saveBitmapToGallery, but on a plain new thread instead of an Rx io scheduler.
     */
    private void saveBitmapToGalleryOld(Bitmap finalBitmap) {
        if (finalBitmap == null) return;
        if (ManagerSharedPreferences.shouldSavePhotos()) {
            Runnable runnable = new Runnable() {

                @Override
                public void run() {
                    String savedPath = Backup.saveToGallery(context, finalBitmap, checklistItemUuid);
                    addLocationExif(savedPath);
                }

            };
            Thread mythread = new Thread(runnable);
            mythread.start();
        }
    }

    /**
     * Core save path. It optionally caps the size, starts the asynchronous gallery copy, writes
     * the full JPEG, adds GPS EXIF, writes a 200x200 thumbnail and then calls savePhotoInDB.
     * allSaved becomes true only when both files were written; otherwise savePhotoInDB adds no
     * row, but any file already written stays on disk.
     */
    public void saveBitmap(Bitmap bitmapFromResult, boolean imageFileExist, boolean isResizeBitmapToSaveInApp) {

        if (isResizeBitmapToSaveInApp){
            bitmapFromResult=  resizeBitmapIfNeeded (bitmapFromResult);
        }

        Bitmap newBitmap = bitmapFromResult;

        // The gallery copy gets the already resized bitmap, so it matches the in-app image.
        saveBitmapToGallery(bitmapFromResult);

        boolean allSaved = false;
        if (newBitmap != null) {
            //Picture saving
            //---------------------------------------------------------------------------------------------
            ContextWrapper cw = new ContextWrapper(context);
            File storageDir = cw.getDir("pictures", Context.MODE_PRIVATE);
            if (!storageDir.exists()) {
                storageDir.mkdir();
            }

            //This is the picture
            boolean pictureSaved = true;
            // The image name comes from the owner's uuid, chosen with the same flag priority as
            // savePhotoInDB: site, then checklist item, then visit.
            String fileName = FileUtils.createImageFilename(isSitePicture ? siteUuid : isChecklistPicture ? checklistItemUuid : visitUuid);
            File file = new File(storageDir, fileName);
            try {
                FileOutputStream fileOutputStream = new FileOutputStream(file);
                // The quality preference is passed as the JPEG quality, which Bitmap.compress
                // reads on a 0 to 100 scale.
                int photoQualityCount = SharedPrefs.INSTANCE.getPhotoQualityInt(context);
                newBitmap.compress(Bitmap.CompressFormat.JPEG, photoQualityCount, fileOutputStream);
                fileOutputStream.close();
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
                pictureSaved = false;
            }

            // This runs even when the write failed; addLocationExif only logs IOExceptions.
            addLocationExif(file.getAbsolutePath());

            //This is the thumbnail version
            //---------------------------------------------------------------------------------------------
            if (imageFileExist) {
                // imageFileExist is true only on the photoFromCamera paths. The temporary camera
                // file is removed once its pixels have been re-encoded into the private directory.
                originalPhotoFile.delete();
                originalPhotoFile = null;
            }
            // The thumbnail name is a random UUID plus "_thumb.gpg", but the bytes written are
            // JPEG. The name is stored as given in the database, and deletion rebuilds the path
            // from that stored name.
            String fileName2 = UUID.randomUUID().toString() + "_thumb.gpg";
            File file2 = new File(storageDir, fileName2);
            try {
                FileOutputStream fileOutputStream2 = new FileOutputStream(file2);
                // The thumbnail is scaled to exactly 200x200 with no filtering and without keeping
                // the aspect ratio, so a 1200x900 image is squeezed horizontally.
                Bitmap bmImageSmall = Bitmap.createScaledBitmap(newBitmap, 200, 200, false);
                bmImageSmall.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream2);
                fileOutputStream2.close();
                allSaved = pictureSaved;
            } catch (Exception e) {
                Log.e("SAVE_IMAGE", e.getMessage(), e);
            }

            addLocationExif(file2.getAbsolutePath());
            // Only bare file names are stored. deletePhotoInDB resolves them again against the
            // same "pictures" directory.
            savePhotoInDB(fileName, allSaved, fileName2);
        } else {
            runOnUiThread(() -> Toast.makeText(App.getAppContext(), R.string.error_picking_image, Toast.LENGTH_SHORT).show());
            Timber.d("fatal -> bitmap == null");
        }

    }

    /**
     * Reads the EXIF orientation of the file at photoPath and rotates the bitmap for the 90, 180
     * and 270 cases. Normal, flipped or missing values leave it unchanged. The same ExifInterface
     * then writes GPS tags back into that file. On an IOException the bitmap is returned
     * unrotated.
     */
    private Bitmap rotateBitmap(String photoPath, Bitmap bitmap) {
        try {
            ExifInterface exif = new ExifInterface(photoPath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    bitmap = rotateImage(bitmap, 90);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    bitmap = rotateImage(bitmap, 180);
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    bitmap = rotateImage(bitmap, 270);
                    break;
            }

            addLocationExif(exif, photoPath);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /**
     * The bitmap is rotated with filtering. For 90 and 270 degrees width and height swap, so a
     * 4000x3000 source becomes 3000x4000.
     */
    public Bitmap rotateImage(Bitmap source, float angle) {
        Matrix matrix = new Matrix();
        matrix.postRotate(angle);
        return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(),
                matrix, true);
    }

    /**
     * Adds no row when allSaved is false. Each branch creates a new picture with a fresh UUID and
     * both timestamps set to now, links it into the parent's list inside a transaction, and then
     * refreshes the list. This can run on the gallery worker thread, so each branch opens its own
     * Realm instance.
     */
    void savePhotoInDB(String fileName, boolean allSaved, String fileName2) {
        if (allSaved) {
            if (isSitePicture) {
                Realm realm = Realm.getDefaultInstance();
                Site sitePic = realm.where(Site.class)
                        .equalTo("uuid", siteUuid)
                        .findFirst();
                SitePicture sitePicture = new SitePicture();
                sitePicture.setUuid(UUID.randomUUID().toString());
                sitePicture.setSite(sitePic);
                sitePicture.setUpdatedAt(new Date());
                sitePicture.setCreatedAt(new Date());
                sitePicture.setImagePath(fileName);
                sitePicture.setThumbPath(fileName2);
                sitePicture.setUploaded(false);
                realm.executeTransaction(realm1 -> {
                    // If no site matches siteUuid, the picture is still stored, with a null site
                    // link. The checklist branch does the same for a missing item.
                    if (sitePic != null && !sitePic.getSitePictures().contains(sitePicture)) {
                        sitePic.getSitePictures().add(sitePicture);
                        realm1.insertOrUpdate(sitePic);
                    }
                    realm1.insertOrUpdate(sitePicture);
                });
                Timber.d("--- SitePicture savePhotoInDB site: " + sitePicture.toString());
                realm.close();
                updateImagesList();
            } else if (isChecklistPicture) {
                Realm realm = Realm.getDefaultInstance();
                ChecklistItem chItem = realm.where(ChecklistItem.class)
                        .equalTo("uuid", checklistItemUuid)
                        .findFirst();
                ChecklistPicture checklistPicture = new ChecklistPicture();
                checklistPicture.setUuid(UUID.randomUUID().toString());
                checklistPicture.setChecklistItem(chItem);
                checklistPicture.setUpdatedAt(new Date());
                checklistPicture.setCreatedAt(new Date());
                checklistPicture.setImagePath(fileName);
                checklistPicture.setThumbPath(fileName2);
                checklistPicture.setUploaded(false);
                realm.executeTransaction(realm1 -> {
                    if (chItem != null && !chItem.getChecklistPictures().contains(checklistPicture)) {
                        chItem.getChecklistPictures().add(checklistPicture);
                        realm1.insertOrUpdate(chItem);
                    }
                    realm1.insertOrUpdate(checklistPicture);
                });
                realm.close();
                updateImagesList();
            } else if (isVisitPicture) {
                //---------------------------------------Visit
                Realm realm = Realm.getDefaultInstance();
                Visit visitPic = realm.where(Visit.class)
                        .equalTo("uuid", visitUuid)
                        .findFirst();
                VisitPicture visitPicture = new VisitPicture();
                visitPicture.setUuid(UUID.randomUUID().toString());
                visitPicture.setVisit(visitPic);
                visitPicture.setUpdatedAt(new Date());
                visitPicture.setCreatedAt(new Date());
                visitPicture.setImagePath(fileName);
                visitPicture.setThumbPath(fileName2);
                visitPicture.setUploaded(false);
                // Only visit pictures are marked as local files. Unlike the other two branches,
                // nothing is stored when the visit lookup finds no match.
                visitPicture.setLocalFile(true);
                if (visitPic != null) {
                    realm.executeTransaction(realm1 -> {
                        if (!visitPic.getVisitPictures().contains(visitPicture)) {
                            visitPic.getVisitPictures().add(visitPicture);
                            realm1.insertOrUpdate(visitPic);
                        }
                        realm1.insertOrUpdate(visitPicture);
                    });
                }
                realm.close();
                updateImagesList();
            }
        }
    }

    /**
     * Request code for the system dialog that asks to turn location on; onActivityResult handles
     * it.
     */
    public final static int REQUEST_OPEN_GPS = 7788;
    /**
     * Becomes false once the user cancels the location-settings dialog. Because it is static,
     * every later capture in the process then skips the settings check.
     */
    private static boolean needCheckIsGpsWork = true;
    private FusedLocationProviderClient fusedLocationClient;
    /**
     * Last known fix shared by all instances. Every image saved after the fix arrives is tagged
     * with it, however old it is.
     */
    private static Location currentLocation;

    /**
     * Starts a refresh of the cached fix, then opens the camera. The check only runs while
     * needCheckIsGpsWork is set, and then it opens the camera when settings already satisfy a
     * high-accuracy request. When a resolution is needed it shows the system dialog, and
     * onActivityResult opens the camera on RESULT_OK. Other status codes and failed resolutions
     * leave the camera closed.
     */
    private void setLocationSettings() {
        getLocationForImage();
        if (!needCheckIsGpsWork) {
            openCamera();
        } else {
            // This request only describes the needs for the settings check; no location updates
            // are requested with it.
            LocationRequest locationRequest = new LocationRequest();
            locationRequest.setInterval(10);
            locationRequest.setSmallestDisplacement(10);
            locationRequest.setFastestInterval(10);
            locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

            LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
            builder.addLocationRequest(locationRequest);
            LocationSettingsRequest locationSettingsRequest = builder.build();

            SettingsClient settingsClient = LocationServices.getSettingsClient(context);
            settingsClient.checkLocationSettings(locationSettingsRequest).addOnCompleteListener(task -> {
                try {
                    LocationSettingsResponse response = task.getResult(ApiException.class);
                    openCamera();

                } catch (ApiException e) {
                    switch (e.getStatusCode()) {
                        case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                            try {
                                ResolvableApiException resolvableApiException = (ResolvableApiException) e;
                                resolvableApiException.startResolutionForResult((AppCompatActivity) context, REQUEST_OPEN_GPS);
                            } catch (IntentSender.SendIntentException sendIntentException) {
                            } catch (ClassCastException classCastException) {
                            }

                            break;
                    }
                }
            });
        }

    }

    /**
     * Does nothing until a fix exists or when the path is null. Otherwise it opens the file's EXIF
     * and hands it to the static overload.
     */
    private void addLocationExif(String imagePath) {
        if (currentLocation != null && imagePath != null) {
            try {
                ExifInterface exif = new ExifInterface(imagePath);
                addLocationExif(exif, imagePath);
            } catch (IOException e) {
                Timber.d("--- addLocationExif e: " + e);
            }
        }
    }

    /**
     * setGpsInfo fills the position tags, and the explicit latitude and longitude values from
     * GPSUtil then overwrite them. saveAttributes rewrites the file in place; any IOException is
     * only logged, so the image stays untagged.
     */
    private static void addLocationExif(ExifInterface exif, String path) {
        Timber.d("--- addLocationExif filePath: " + path);
        if (currentLocation != null) {

            try {

                exif.setGpsInfo(currentLocation);
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, GPSUtil.convert(currentLocation.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, GPSUtil.latitudeRef(currentLocation.getLatitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, GPSUtil.convert(currentLocation.getLongitude()));
                exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, GPSUtil.longitudeRef(currentLocation.getLongitude()));

                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE, currentLocation.getAltitude() + "");
                exif.setAttribute(ExifInterface.TAG_GPS_ALTITUDE_REF, currentLocation.getAltitude() + "");

                exif.setAttribute(ExifInterface.TAG_GPS_SPEED, currentLocation.getSpeed() + "");
                exif.setAttribute(ExifInterface.TAG_GPS_SPEED_REF, currentLocation.getSpeed() + "");


                exif.saveAttributes();
                Timber.d("--- addLocationExif currentLocation: " + currentLocation);

            } catch (IOException e) {
                Timber.d("--- addLocationExif e: " + e);
            }
        }
    }

    /**
     * The client is created lazily with the application context. A null last location leaves the
     * cached fix unchanged, and failures are ignored. The listener is scoped to the host activity
     * instance.
     */
    private void getLocationForImage() {
        if (fusedLocationClient == null)
            fusedLocationClient = LocationServices.getFusedLocationProviderClient(context.getApplicationContext());
        Timber.d("--- addLocationExif before getLastLocation ");

        // getLastLocation finishes asynchronously. A capture that starts right after this call is
        // tagged with whatever fix was cached before.
        fusedLocationClient.getLastLocation()
                .addOnSuccessListener((Activity) context, new OnSuccessListener<Location>() {
                    @Override
                    public void onSuccess(Location location) {
                        Timber.d("--- addLocationExif onSuccess location: " + location);
                        if (location != null) {
                            currentLocation = location;
                        }
                    }
                })
                .addOnFailureListener(e -> {

                });
    }

    /**
     * Deletes both files from the private directory first and ignores deletion failures. It then
     * removes every row with the picture's uuid in a single transaction, choosing the table by the
     * type flags. The list refresh is posted after the commit.
     */
    public void deletePhotoInDB(BasePictureInterface sPic) {

        if (sPic.getImagePath() != null) {
            File f = new File(new ContextWrapper(context).getDir("pictures", Context.MODE_PRIVATE), sPic.getImagePath());
            f.delete();
        }
        if (sPic.getThumbPath() != null) {
            File f = new File(new ContextWrapper(context).getDir("pictures", Context.MODE_PRIVATE), sPic.getThumbPath());
            f.delete();
        }
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        if (isSitePicture) {
            SitePicture sitePic = (SitePicture) sPic;
            RealmResults<SitePicture> results = realm.where(SitePicture.class).equalTo("uuid", sitePic.getUuid()).findAll();
            results.deleteAllFromRealm();
        } else if (isChecklistPicture) {
            ChecklistPicture checklistPicture = (ChecklistPicture) sPic;
            RealmResults<ChecklistPicture> results = realm.where(ChecklistPicture.class).equalTo("uuid", checklistPicture.getUuid()).findAll();
            // The parent item is read before the rows are deleted, because a deleted managed
            // object can no longer be accessed. The item is marked not uploaded with a new update
            // time.
            if (checklistPicture.getChecklistItem() != null) {
                ChecklistItem checklistItem = checklistPicture.getChecklistItem();
                checklistItem.setUploaded(false);
                checklistItem.setUpdatedAt(new Date());
                realm.copyToRealmOrUpdate(checklistItem);
            }
            results.deleteAllFromRealm();
        } else if (isVisitPicture) {
            VisitPicture visitPic = (VisitPicture) sPic;
            RealmResults<VisitPicture> results = realm.where(VisitPicture.class).equalTo("uuid", visitPic.getUuid()).findAll();
            results.deleteAllFromRealm();
        }
        realm.commitTransaction();
        realm.close();
        updateImagesList();
    }

    /**
     * Copies the whole file through channel transferTo, closing both channels in the finally
     * block.
     */
    @Deprecated
    void copyFile(File src, File dst) throws IOException {
        FileChannel inChannel = new FileInputStream(src).getChannel();
        FileChannel outChannel = new FileOutputStream(dst).getChannel();
        try {
            inChannel.transferTo(0, inChannel.size(), outChannel);
        } finally {
            if (inChannel != null)
                inChannel.close();
            if (outChannel != null)
                outChannel.close();
        }
    }

    /**
     * Tries three sources in order. First it decodes the temporary file directly, then it loads
     * the same file as a URI through the content resolver. Both of these rotate by EXIF and delete
     * the file after saving. Only when neither gives a bitmap does it fall back to the data in the
     * intent.
     */
    private void photoFromCamera(Intent data) {
        if (originalPhotoFile != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap fileBitmap = BitmapFactory.decodeFile(originalPhotoFile.getAbsolutePath(), options);
            if (fileBitmap != null) {
                fileBitmap = rotateBitmap(originalPhotoFile.getPath(), fileBitmap);
                saveBitmap(fileBitmap, true, true);
                return;
            }
            ContentResolver contentResolver = context.getContentResolver();
            Uri tempUri = Uri.fromFile(originalPhotoFile);
            try {
                Bitmap uriBitmap = MediaStore.Images.Media.getBitmap(contentResolver, tempUri);
                uriBitmap = rotateBitmap(tempUri.getPath(), uriBitmap);
                saveBitmap(uriBitmap, true, true);
                return;
            } catch (Exception e) {
                Log.d("PicturesManager", "Failed to load", e);
            }
        }
        photoFromCameraData(data);
    }


    /**
     * Caps the longest side at a size set by the quality preference. The size is 1280 if the
     * preference matches none of the three cases. Example: 4000x3000 at Low gives ratio 4000/640 =
     * 6.25, so the result is 640x480. Sides are truncated, and images already within the cap are
     * returned unchanged.
     */
    private Bitmap resizeBitmapIfNeeded(Bitmap bitmapOrg){
        int height = bitmapOrg.getHeight();
        int width = bitmapOrg.getWidth();
        int MAX_SIZE =1280;
        switch (SharedPrefs.INSTANCE.getPhotoQuality(context)) {
            case Low:
                MAX_SIZE = 640;
                break;
            case Normal:
                MAX_SIZE = 1200;
                break;
            case High:
                MAX_SIZE = 3000;
                break;
        }
        double x = width > height ? width : height;

        if (x > MAX_SIZE) {
            Timber.d("bitmap resize is required ");
            Timber.d("bitmap oldSize " + height + " " + width);
            int newWidth = 0;
            int newHeight = 0;
            double ratio = x / MAX_SIZE;
            newHeight = (int) (height / ratio);
            newWidth = (int) (width / ratio);
            Timber.d("bitmap newSize " + newHeight + " " + newWidth);

            return Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, false);
        }
        return bitmapOrg;
    }

    /**
     * Same scaling, but with a fixed 2000-pixel cap. A null input shows a toast and returns null
     * instead of scaling.
     */
    private Bitmap resizeBitmapIfNeededOld(Bitmap bitmapOrg) {
        if (bitmapOrg == null) {
            runOnUiThread(() -> Toast.makeText(App.getAppContext(), R.string.error_picking_image, Toast.LENGTH_SHORT).show());
            Timber.d("bitmap==null");
            return null;
        }
        int height = bitmapOrg.getHeight();
        int width = bitmapOrg.getWidth();

        int MAX_SIZE =2000;

        double x = width > height ? width : height;

        if (x > MAX_SIZE) {
            Timber.d("bitmap resize is required ");
            Timber.d("bitmap oldSize " + height + " " + width);
            int newWidth = 0;
            int newHeight = 0;
            double ratio = x / MAX_SIZE;
            newHeight = (int) (height / ratio);
            newWidth = (int) (width / ratio);
            Timber.d("bitmap newSize " + newHeight + " " + newWidth);

            bitmapOrg = Bitmap.createScaledBitmap(bitmapOrg, newWidth, newHeight, false);
        }
        return bitmapOrg;
    }

    /**
     * A data URI is loaded through the content resolver. Otherwise the bytes come from
     * CameraCaptureActivity.imageBites and are rotated by the "angle" extra, which is 0 when
     * absent. If no bitmap results, a blank 100x100 bitmap is saved as the picture and a failure
     * toast is shown.
     */
    private void photoFromCameraData(Intent data) {
        if (null != data && data.getData() != null) {
            Uri mImageUri = data.getData();
            try {
                bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), mImageUri);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else if (data != null && data.getExtras() != null) {
            Bundle bundle = data.getExtras();
            byte[] byteArray = CameraCaptureActivity.imageBites;
            Timber.d("---get photo  after data: " + byteArray.length);
            int angle = bundle.getInt("angle");
            Timber.d("---get photo  angle: " + angle);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inMutable = true;
            bitmap = BitmapFactory.decodeByteArray(byteArray, 0, byteArray.length, options);
            bitmap = rotateImage(bitmap, angle);
        }

        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
            Toast toast = Toast.makeText(context, R.string.failed_to_take_a_picture, Toast.LENGTH_LONG);
            toast.setGravity(Gravity.TOP, 25, 400);
            toast.show();
        }
        saveBitmap(bitmap, false, true);
    }


    /**
     * The progress dialog is shown on the calling thread, and every picked URI is decoded and
     * saved on a new worker thread. The dismissal is posted back through a Handler bound to the
     * calling thread's looper. saveBitmap and savePhotoInDB therefore run off the main thread
     * here.
     */
    private void photoFromGallery(Intent data) {

        TransparentProgressDialog tpd = new TransparentProgressDialog(context);
        tpd.setIndeterminate(true);
        tpd.setProgressNumberFormat(null);
        tpd.setProgressPercentFormat(null);
        tpd.setCancelable(false);
        tpd.show();
        tpd.setContentView(R.layout.dialog_progress_sync);
        tpd.setTextView(context.getString(R.string.importing_pictures),  context.getString(R.string.saving_pictures_to_the_database));

        Handler handler = new Handler();
        Runnable runnable = () -> {
            if (data != null && data.getClipData() != null) {
                ClipData clipData = data.getClipData();
                int count = clipData.getItemCount();
                for (int i = 0; i < count; i++) {
                    Uri mImageUri = clipData.getItemAt(i).getUri();
                    saveImageWithUri(mImageUri);
                }
            } else if (data != null && data.getData() != null) {
                Uri mImageUri = data.getData();
                saveImageWithUri(mImageUri);
            }
            handler.post(() -> {
                tpd.dismiss();
            });
        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    /**
     * Maps the EXIF orientation to 0, 90, 180 or 270 degrees. It returns -1 when the stream or
     * EXIF cannot be read, or when the tag holds a flip or transpose value. It also tries to write
     * GPS tags through this stream-based ExifInterface, and any failure is only logged.
     */
    public static int getOrientation(Context context, Uri photoUri) {
        InputStream input = null;
        int orientation = -1;
        try {
            input = context.getContentResolver().openInputStream(photoUri);
            ExifInterface exif = new ExifInterface(input);
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    orientation = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    orientation = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    orientation = 270;
                    break;
                case ExifInterface.ORIENTATION_NORMAL:
                    orientation = 0;
                    break;
            }

            addLocationExif(exif, photoUri.getPath());

        } catch (Exception e) {
            Timber.d(e);
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException e) {
                }
            }
        }
        return orientation;


    }

    /**
     * The first pass reads only the bounds. Width and height are swapped for 90 and 270 degrees
     * before being compared with the 2000-pixel cap. The stream is opened again for the real
     * decode because the first pass consumed it. The result is then rotated for any positive
     * orientation.
     */
    public static Bitmap getCorrectlyOrientedImage(Context context, Uri photoUri) throws IOException {
        int MAX_SIZE = 2000;
        InputStream is = context.getContentResolver().openInputStream(photoUri);
        BitmapFactory.Options dbo = new BitmapFactory.Options();
        dbo.inJustDecodeBounds = true;
        BitmapFactory.decodeStream(is, null, dbo);
        is.close();

        int rotatedWidth, rotatedHeight;
        int orientation = getOrientation(context, photoUri);

        if (orientation == 90 || orientation == 270) {
            rotatedWidth = dbo.outHeight;
            rotatedHeight = dbo.outWidth;
        } else {
            rotatedWidth = dbo.outWidth;
            rotatedHeight = dbo.outHeight;
        }

        Bitmap srcBitmap;
        is = context.getContentResolver().openInputStream(photoUri);
        if (rotatedWidth > MAX_SIZE || rotatedHeight > MAX_SIZE) {
            float widthRatio = ((float) rotatedWidth) / ((float) MAX_SIZE);
            float heightRatio = ((float) rotatedHeight) / ((float) MAX_SIZE);
            float maxRatio = Math.max(widthRatio, heightRatio);

            // Create the bitmap from file
            BitmapFactory.Options options = new BitmapFactory.Options();
            // The truncated ratio is a sample size, which the decoder rounds down to a power of
            // two. Example: 4500x3000 gives ratios 2.25 and 1.5, so the sample size is 2 and the
            // decode is 2250x1500, still above 2000. saveBitmap's resize then caps the longest
            // side.
            options.inSampleSize = (int) maxRatio;
            srcBitmap = BitmapFactory.decodeStream(is, null, options);
        } else {
            srcBitmap = BitmapFactory.decodeStream(is);
        }
        is.close();

        /*
         * if the orientation is not 0 (or -1, which means we don't know), we
         * have to do a rotation.
         */
        if (orientation > 0) {
            Matrix m = new Matrix();
            m.postRotate(orientation);

            srcBitmap = Bitmap.createBitmap(srcBitmap, 0, 0, srcBitmap.getWidth(), srcBitmap
                    .getHeight(), m, true);
        }
        return srcBitmap;
    }


    /**
     * Opening the stream only confirms the URI can be read before the real decode. A failure is
     * printed and skips just this image, so the rest of a multi-selection still loads.
     */
    private void saveImageWithUri(Uri mImageUri) {
        try {
            final InputStream imageStream = context.getContentResolver().openInputStream(mImageUri);
            if (imageStream != null) {
                Bitmap uriBitmap = getCorrectlyOrientedImage(context, mImageUri);
                saveBitmap(uriBitmap, false, true);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * After a camera result is processed, multi-shot mode reopens the camera, which repeats until
     * a capture is cancelled.
     */
    private void choosePhoto(int requestCode, Intent data) {
        if (requestCode == PICK_PHOTO_FROM_LIBRARY) {
            photoFromGallery(data);

        } else if (requestCode == PICK_PHOTO_FROM_CAMERA) {
            photoFromCamera(data);
            if (takeAnotherPhoto) {
                openCameraStep();
            }
        }
    }

    /**
     * Turns on repeat mode, then runs the same location-check-then-camera step as a single
     * capture.
     */
    public void takeMultiplePhoto() {
        takeAnotherPhoto = true;
        openCameraStep();
    }

    public void initDialogNewPhoto() {
        mDialogNewPhoto.initDialogNewPhoto(context, photoDialogListener);
    }

    /**
     * Same dialog, with the camera button hidden by the true flag.
     */
    public void initDialogNewPhotoAndHideCameraButton() {
        mDialogNewPhoto.initDialogNewPhoto(context, photoDialogListener, true);
    }

    /**
     * Paths are passed only when both are non-null; otherwise the sketch screen starts with no
     * image. Its result comes back through onReceiveResult.
     */
    public void startSketchActivity(String imagePath, String thumbPath) {
        Intent intent = new Intent(context, PictureActivity.class);
        if (imagePath != null && thumbPath != null) {
            intent.putExtra("picture_path", imagePath);
            intent.putExtra("thumb_path", thumbPath);
        }
        intent.putExtra("receiverTag", resultReceiver);
        context.startActivity(intent);
    }

    /**
     * Every camera start goes through the location settings step, which opens the camera itself or
     * after the GPS dialog.
     */
    private void openCameraStep(){
        setLocationSettings();
    }

    /**
     * The camera writes into the fixed DCIM temp file. The output URI is a plain file URI when
     * CommonUtils.isKitkat() is true, and otherwise a FileProvider content URI under the app's
     * authority.
     */
    private void openCamera() {
        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        File mCurrentPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        originalPhotoFile = new File(mCurrentPhotoPath, TEMP_PHOTO_NAME);
        Uri tempURI;
        if (CommonUtils.isKitkat()) {
            tempURI = Uri.fromFile(originalPhotoFile);
        } else {
            tempURI = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), originalPhotoFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
        ((Activity) context).startActivityForResult(takePictureIntent, PICK_PHOTO_FROM_CAMERA);
    }

    /**
     * Same as openCamera, but it launches the in-app CameraCaptureActivity with the same request
     * code, so its result follows the same camera path.
     */
    private void openNewCamera() {
        Intent takePictureIntent = new Intent(context, CameraCaptureActivity.class);
        File mCurrentPhotoPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        originalPhotoFile = new File(mCurrentPhotoPath, TEMP_PHOTO_NAME);
        Uri tempURI;
        if (CommonUtils.isKitkat()) {
            tempURI = Uri.fromFile(originalPhotoFile);
        } else {
            tempURI = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), originalPhotoFile);
        }
        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempURI);
        ((Activity) context).startActivityForResult(takePictureIntent, PICK_PHOTO_FROM_CAMERA);
    }



    /**
     * A successful camera result is processed even with null data, because the image was written
     * to the temp file. Other successful results need data, and choosePhoto ignores request codes
     * it does not know. Any other result ends multi-shot mode or, outside it, shows the
     * could-not-take-a-photo dialog; for example, a cancelled GPS dialog with no multi-shot shows
     * that dialog.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && requestCode == PICK_PHOTO_FROM_CAMERA) {
            choosePhoto(requestCode, data);
        } else if (resultCode == Activity.RESULT_OK && data != null) {
            choosePhoto(requestCode, data);
        } else {
            if (takeAnotherPhoto) {
                takeAnotherPhoto = false;
            } else {
                showAlertDialog(context.getString(R.string.coulnd_not_take_a_photo));
            }
        }

        // Runs only when data is present. RESULT_OK refreshes the fix and opens the camera;
        // RESULT_CANCELED turns off the settings check for later captures.
        if (requestCode == REQUEST_OPEN_GPS && data != null) {
            final LocationSettingsStates states = LocationSettingsStates.fromIntent(data);
            switch (resultCode) {
                case Activity.RESULT_OK:
                    getLocationForImage();
                    openCamera();
                    break;
                case Activity.RESULT_CANCELED:
                    needCheckIsGpsWork = false;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a cancellable dialog with one OK button.
     */
    void showAlertDialog(String text) {
        new DialogCustom()
                .title(text).firstButtonText(context.getString(R.string.ok))
                .onlyFirstButton()
                .isCancelable(true)
                .build(context)
                .show();
    }

    /**
     * Needs read storage, write storage and camera all granted. Location permissions are not part
     * of this check.
     */
    private boolean checkStoragePermission() {
        return (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(context, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Each check method either performs its action now and returns true, or asks for permissions
     * with its own code and returns false. Nothing here retries the action after a grant.
     */
    public boolean checkPermission() {
        if (checkStoragePermission()) {
            initDialogNewPhoto();
            return true;
        } else {
            requestPermission(PERMISSION_REQUEST_DIALOG);
            return false;
        }
    }

    public boolean checkPermissionCamera() {
        if (checkStoragePermission()) {
            takeMultiplePhoto();
            return true;
        } else {
            requestPermission(PERMISSION_REQUEST_DIALOG);
            return false;
        }
    }

    /**
     * Only checks the permissions; it starts nothing.
     */
    public boolean checkPermissionDownloadAll() {
        if (checkStoragePermission()) {
            return true;
        } else {
            requestPermission(PERMISSION_REQUEST_DIALOG_DOWNLOAD_ALL);
            return false;
        }
    }

    public boolean checkPermissionAndHideCameraButtonFromDialog() {
        if (checkStoragePermission()) {
            initDialogNewPhotoAndHideCameraButton();
            return true;
        } else {
            requestPermission(PERMISSION_REQUEST_DIALOG_AND_HIDE_BUTTON);
            return false;
        }
    }

    public boolean checkPermissionAndMakeMultiplePhoto() {
        if (checkStoragePermission()) {
            takeMultiplePhoto();
            return true;
        } else {
            requestPermission(PERMISSION_REQUEST_DIALOG_AND_TAKE_PHOTOS);
            return false;
        }
    }

    /**
     * Asks for storage, camera and both location permissions together. The result goes to the host
     * activity's permission callback with the given code.
     */
    private void requestPermission(int value) {
        ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, value);
    }

    /**
     * Posts to the main looper because savePhotoInDB can run on the gallery worker thread. It does
     * nothing when no listener is set.
     */
    void updateImagesList() {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (onListUpdate != null) onListUpdate.onListUpdate();
        });
    }

    public interface OnListUpdate {
        void onListUpdate();
    }

    /**
     * A null path leaves the current temp file reference unchanged.
     */
    public void restoreOriginalPhotoFile(String path) {
        if (path != null)
            originalPhotoFile = new File(path);
    }

    /**
     * Keeps the temp camera file path under "photopath", so a result that arrives after the
     * activity is recreated can still find the captured image.
     */
    public void onSaveActivityState(Bundle outState) {
        if (originalPhotoFile != null) {
            String str = originalPhotoFile.getAbsolutePath();
            outState.putString("photopath", str);
        }
    }

    /**
     * Restores the temp file only when the key exists and holds a non-null path.
     */
    public void onRestoreActivityState(Bundle onSavedInstanceState) {
        if (onSavedInstanceState != null && onSavedInstanceState.containsKey("photopath") && onSavedInstanceState.getString("photopath") != null) {
            String photoOriginalFilePath = onSavedInstanceState.getString("photopath");
            originalPhotoFile = new File(photoOriginalFilePath);
        }
    }
}
