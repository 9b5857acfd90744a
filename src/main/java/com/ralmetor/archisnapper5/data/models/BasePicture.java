/*
 * Static helpers for picture models that implement BasePictureInterface. Stored image and
 * thumbnail paths are names resolved inside the app-private "pictures" directory; getImage and
 * getThumbnail decode those files and turn the bitmap upright from its EXIF orientation through
 * rotate. removeImageFilesFor deletes both files and clears each stored path in Realm once its
 * file is gone. translateRequestErrorToHuman turns a Volley error into a short message from the
 * exception type or from the HTTP status and the JSON error body.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.ralmetor.archisnapper5.App;

import io.realm.Realm;

import java.io.File;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class BasePicture {

    private OnPictureDownload onPictureDownload;

    /**
     * Callback for the success or failure of a picture download; marked deprecated.
     */
    @Deprecated
    public interface OnPictureDownload {
        void onPictureDownload();
        void onPictureDownloadFailed(Throwable t);
    }

    /*-----------------------------
    ----------GET BITMAP-----------
    ------------------------------*/
    public static Bitmap rotate(Bitmap bitmap, String bitmapPath) {
        // Returns null when there is no bitmap or no path to read EXIF data from.
        if (bitmap == null || TextUtils.isEmpty(bitmapPath)) return null;

        ExifInterface ei = null;
        try {
            ei = new ExifInterface(bitmapPath);
        } catch (IOException e) {
            Timber.e(e);
        }
        // Defaults to undefined, so an unreadable file leaves the image unrotated.
        int orientation = ExifInterface.ORIENTATION_UNDEFINED;
        if (ei != null) orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

        Matrix matrix = new Matrix();
        // Only the 90, 180 and 270 degree tags rotate; every other value, including the mirrored
        // ones, keeps the identity matrix.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(270);
                break;
        }
        // The matrix also swaps width and height for quarter turns, so a 4000x3000 bitmap tagged
        // ROTATE_90 comes out 3000x4000; true enables filtering while transforming.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Decodes the full-size file; decodeFile gives null for a missing or unreadable file, and
     * rotate then returns null as well.
     */
    static Bitmap getImage(BasePictureInterface b) {
        if (b == null) return null;

        File f = b.getFile();
        if (f != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            return rotate(bitmap, f.getAbsolutePath());
        } else return null;
    }

    /**
     * Same as getImage but reads the thumbnail file.
     */
    static Bitmap getThumbnail(BasePictureInterface b) {
        if (b == null) return null;

        File f = b.getThumbnailFile();
        if (f != null) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            Bitmap bitmap = BitmapFactory.decodeFile(f.getAbsolutePath(), options);
            return rotate(bitmap, f.getAbsolutePath());
        } else return null;
    }

    /**
     * Builds a File from the stored name inside the private pictures directory, which getDir
     * creates when absent; the file itself need not exist.
     */
    public static File getFile(BasePictureInterface b) {
        if (b == null) return null;

        if (b.getImagePath() != null) {
            ContextWrapper wrapper = new ContextWrapper(App.getAppContext());
            File dir = wrapper.getDir("pictures", Context.MODE_PRIVATE);
            return new File(dir,b.getImagePath());
        } else return null;
    }

    static File getThumbnailFile(BasePictureInterface b) {
        if (b == null) return null;

        if (b.getThumbPath() != null) {
            ContextWrapper wrapper = new ContextWrapper(App.getAppContext());
            File dir = wrapper.getDir("pictures", Context.MODE_PRIVATE);
            return new File(dir,b.getThumbPath());
        } else return null;
    }

    /*-----------------------------
    ---------IO Operations---------
    ------------------------------*/
    public static void removeImageFilesFor(BasePictureInterface b) {
        // Each stored path is cleared only when its file was really deleted, so a failed delete
        // leaves the path pointing at the remaining file.
        if (b == null) return;

        Realm realm = Realm.getDefaultInstance();

        if (b.getThumbnailFile() != null) {
            boolean deleted = b.getThumbnailFile().delete();
            // The change is written back with copyToRealmOrUpdate inside a transaction, since
            // Realm allows writes only within one.
            if (deleted) realm.executeTransaction(realm1 -> {
                b.setThumbPath(null);
                realm1.copyToRealmOrUpdate(b);
            });
        }

        if (b.getFile() != null) {
            boolean deleted = b.getFile().delete();
            if (deleted) realm.executeTransaction(realm1 -> {
                b.setImagePath(null);
                realm1.copyToRealmOrUpdate(b);
            });
        }

        realm.close();
    }

    /*-----------------------------
    --------OTHER Operations--------
    ------------------------------*/
    public static String translateRequestErrorToHuman(VolleyError error) {
        // Without a response, only an exact TimeoutError or NoConnectionError gets its own
        // message; the class is compared exactly, so subclasses fall through to "Unknown error".
        if (error == null) return "Unknown error";

        String errorMessage = "Unknown error";
        NetworkResponse networkResponse = error.networkResponse;
        if (networkResponse == null) {
            if (error.getClass().equals(TimeoutError.class)) {
                errorMessage = "Request timeout";
            } else if (error.getClass().equals(NoConnectionError.class)) {
                errorMessage = "Failed to connect server";
            }
        } else {
            // The body is decoded with the platform default charset.
            String result = new String(networkResponse.data);
            try {
                JSONObject response = new JSONObject(result);
                // Both status and message are required; if either is missing the JSONException
                // leaves "Unknown error", even for a 404.
                String status = response.getString("status");
                String message = response.getString("message");

                Log.e("Error Status", status);
                Log.e("Error Message", message);

                if (networkResponse.statusCode == 404) {
                    errorMessage = "Resource not found";
                } else if (networkResponse.statusCode == 401) {
                    // For example, a 401 whose message is "Token expired" gives "Token expired
                    // Please login again"; codes other than 404, 401, 400 and 500 keep "Unknown
                    // error".
                    errorMessage = message+" Please login again";
                } else if (networkResponse.statusCode == 400) {
                    errorMessage = message+ " Check your inputs";
                } else if (networkResponse.statusCode == 500) {
                    errorMessage = message+" Something is getting wrong";
                }
            } catch (JSONException e) {
                Timber.e(e);
            }
        }

        return errorMessage;
    }

}
