/*
 * Persists downloaded content to device storage. saveFileToFS streams an HTTP response body into
 * the app's external files directory. The three picture savers each write a full JPEG and a
 * 200x200 thumbnail into the private "pictures" directory, then record both file names on the
 * Realm picture object in one transaction. Those savers follow one sequence: resolve the
 * directory, build names with the two filename helpers, write the image, write the thumbnail, and
 * update Realm only if both writes succeeded. deleteDir removes a file or directory tree
 * recursively, and cloneFile copies one file's bytes to another.
 */
package com.ralmetor.archisnapper5.utils;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;

import androidx.exifinterface.media.ExifInterface;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.SitePicture;
import com.ralmetor.archisnapper5.data.models.VisitPicture;

import io.realm.Realm;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

import okhttp3.ResponseBody;

import timber.log.Timber;

public class FileUtils {

    /**
     * Returns true once every byte from body has been written to path, which is resolved relative
     * to the app's external files directory. Any IOException, including one thrown while closing
     * the streams, yields false. An existing file at that location is deleted first so the new
     * download fully replaces it.
     */
    public static boolean saveFileToFS(ResponseBody body, String path) {
        InputStream is = null;
        OutputStream os = null;
        File file = null;

        try {
            try {
                file = new File(App.getAppContext().getExternalFilesDir(null) + File.separator + path);
                if(file.exists()){
                    file.delete();
                }
                // Bytes are copied in chunks of up to 4096. contentLength is -1 when the length is
                // unknown, so the logged total only describes progress and controls nothing.
                byte[] fileReader = new byte[4096];

                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                is = body.byteStream();
                os = new FileOutputStream(file);

                while (true) {
                    int read = is.read(fileReader);

                    // read returns -1 at end of stream; a return of 0 just goes round the loop
                    // again.
                    if (read == -1) {
                        break;
                    }

                    os.write(fileReader, 0, read);

                    fileSizeDownloaded += read;
                    Timber.i( "File download: " + fileSizeDownloaded + "of" + fileSize);
                }

                os.flush();

                return true;
            } finally {
                if (is != null) {
                    is.close();
                }
                if (os != null) {
                    os.close();
                }
            }
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Saves a checklist picture's bitmap and thumbnail and stores their file names on picture,
     * returning false if either file write failed, in which case Realm is left untouched. The full
     * image name uses the checklist item's UUID when the picture has an item with a non-empty
     * UUID, otherwise the picture's own UUID. The thumbnail name always uses the picture's UUID.
     */
    public static boolean saveChecklistPicture(Bitmap downloadedBitmap, ChecklistPicture picture) {
        boolean result = true;

        ContextWrapper cw = new ContextWrapper(App.getAppContext());
        // getDir creates the directory under app-private storage when needed, so the mkdir below
        // runs only if it is still missing.
        File directory = cw.getDir("pictures", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        String checkListId = picture.getUuid();
        if(picture.getChecklistItem()!= null && !TextUtils.isEmpty(picture.getChecklistItem().getUuid())){
            checkListId = picture.getChecklistItem().getUuid();
        }

        // Example: item UUID "abc" gives "Image-abc_<random UUID>.jpg"; the random part makes each
        // save create a new file rather than overwrite the previous one.
        String imageFileName = "Image-" + createImageFilename(checkListId);
        File file = new File(directory, imageFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            // The full image is written as JPEG at quality 90, while the thumbnail below uses
            // quality 100.
            downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            result = false;
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }

        // Thumbnail

        String imageFileThumbName = createImageThumbFilename(picture.getUuid());
        File fileThumb = new File(directory, imageFileThumbName);

        // A failure here leaves the full image already written, but result becomes false, so
        // neither name is recorded.
        try {
            fos = new FileOutputStream(fileThumb);
            //log the thumbnail's orientation metadata
            ExifInterface exif = new ExifInterface(fileThumb.toString());
            Log.d("exif", String.valueOf(exif));
            Log.d("posit thumb", String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)));

            // The bitmap is scaled to exactly 200x200 without filtering, so a non-square image is
            // stretched.
            Bitmap bitmapThumb = Bitmap.createScaledBitmap(downloadedBitmap, 200, 200, false);
            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            result = false;
        }

        if (result) {
            //update realm
            Realm realm = Realm.getDefaultInstance();

            // Setting the paths inside executeTransaction lets this work on a managed Realm
            // object, and insertOrUpdate stores the object when it is unmanaged.
            realm.executeTransaction(realm1 -> {
                Log.e("dfgdfgdfg", "1  " + picture.getImagePath());
                Log.e("dfgdfgdfg", "2  " + picture.getThumbPath());
                Log.e("dfgdfgdfg", "3  " + imageFileName);
                Log.e("dfgdfgdfg", "4  " + imageFileThumbName);

                picture.setImagePath(imageFileName);
                picture.setThumbPath(imageFileThumbName);

                realm1.insertOrUpdate(picture);
            });
            // The instance obtained from getDefaultInstance is closed right after the synchronous
            // transaction.
            realm.close();
        }

        return result;
    }

    /**
     * Follows the same steps as saveChecklistPicture, except that both file names are prefixed by
     * the visit picture's own UUID.
     */
    public static boolean saveVisitPicture(Bitmap downloadedBitmap, VisitPicture picture) {
        boolean result = true;

        ContextWrapper cw = new ContextWrapper(App.getAppContext());
        File directory = cw.getDir("pictures", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }

        String imageFileName = "Image-" + createImageFilename(picture.getUuid());
        File file = new File(directory, imageFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            result = false;
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }

        // Thumbnail

        String imageFileThumbName = createImageThumbFilename(picture.getUuid());
        File fileThumb = new File(directory, imageFileThumbName);

        try {
            fos = new FileOutputStream(fileThumb);
            //log the thumbnail's orientation metadata
            ExifInterface exif = new ExifInterface(fileThumb.toString());
            Log.d("exif", String.valueOf(exif));
            Log.d("posit thumb", String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)));

            Bitmap bitmapThumb = Bitmap.createScaledBitmap(downloadedBitmap, 200, 200, false);
            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            result = false;
        }

        if (result) {
            //update realm
            Realm realm = Realm.getDefaultInstance();

            realm.executeTransaction(realm1 -> {
                Log.e("dfgdfgdfg", "1  " + picture.getImagePath());
                Log.e("dfgdfgdfg", "2  " + picture.getThumbPath());
                Log.e("dfgdfgdfg", "3  " + imageFileName);
                Log.e("dfgdfgdfg", "4  " + imageFileThumbName);

                picture.setImagePath(imageFileName);
                picture.setThumbPath(imageFileThumbName);

                realm1.insertOrUpdate(picture);
            });
            realm.close();
        }

        return result;
    }

    /**
     * Follows the same steps as saveVisitPicture, applied to a site picture.
     */
    public static boolean saveSitePicture(Bitmap downloadedBitmap, SitePicture picture) {
        boolean result = true;

        ContextWrapper cw = new ContextWrapper(App.getAppContext());
        File directory = cw.getDir("pictures", Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }

        String imageFileName = "Image-" + createImageFilename(picture.getUuid());
        File file = new File(directory, imageFileName);
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            downloadedBitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos);
            fos.close();
        } catch (Exception e) {
            result = false;
            Log.e("SAVE_IMAGE", e.getMessage(), e);
        }

        // Thumbnail

        String imageFileThumbName = createImageThumbFilename(picture.getUuid());
        File fileThumb = new File(directory, imageFileThumbName);

        try {
            fos = new FileOutputStream(fileThumb);
            //log the thumbnail's orientation metadata
            ExifInterface exif = new ExifInterface(fileThumb.toString());
            Log.d("exif", String.valueOf(exif));
            Log.d("posit thumb", String.valueOf(exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 1)));

            Bitmap bitmapThumb = Bitmap.createScaledBitmap(downloadedBitmap, 200, 200, false);
            bitmapThumb.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.close();

        } catch (Exception e) {
            Log.e("SAVE_IMAGE", e.getMessage(), e);
            result = false;
        }

        if (result) {
            //update realm
            Realm realm = Realm.getDefaultInstance();

            realm.executeTransaction(realm1 -> {

                Log.e("dfgdfgdfg", "1  " + picture.getImagePath());
                Log.e("dfgdfgdfg", "2  " + picture.getThumbPath());
                Log.e("dfgdfgdfg", "3  " + imageFileName);
                Log.e("dfgdfgdfg", "4  " + imageFileThumbName);

                picture.setImagePath(imageFileName);
                picture.setThumbPath(imageFileThumbName);

                realm1.insertOrUpdate(picture);
            });
            realm.close();

        }

        return result;
    }

    /**
     * Copies src into dst byte for byte, creating or truncating dst. Returns false on a null
     * argument or any IOException, and closes whichever streams were opened.
     */
    @Deprecated
    public static boolean cloneFile(File src, File dst) {
        InputStream isSrc = null;
        OutputStream osDst = null;
        try {
            if (src == null || dst == null) return false;

            isSrc = new FileInputStream(src);
            osDst = new FileOutputStream(dst);
            byte[] buffer = new byte[1024];
            int read;
            // The loop continues while read returns a positive count and ends at -1, the end of
            // the stream.
            while ((read = isSrc.read(buffer)) > 0) {
                osDst.write(buffer, 0, read);
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                if (isSrc != null) isSrc.close();
                if (osDst != null) osDst.close();
            } catch (IOException ignored) {
                ignored.printStackTrace();
            }
        }
    }

    /**
     * Example: "abc" becomes "abc_<random UUID>.jpg", so repeated calls with the same name do not
     * collide.
     */
    public static String createImageFilename(String imageName) {
        return imageName + "_" + UUID.randomUUID() + ".jpg";
    }

    /**
     * Uses the same pattern with a "_thumb.jpg" suffix, so a thumbnail name differs from its image
     * name even when both share a UUID prefix.
     */
    public static String createImageThumbFilename(String imageName) {
        return imageName + "_" + UUID.randomUUID() + "_thumb.jpg";
    }

    /**
     * Deletes depth first, because File.delete removes only empty directories. It stops and
     * returns false at the first child that cannot be deleted, leaving the rest in place. A plain
     * file is deleted directly, and null or a missing path returns false.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
            return dir.delete();
        } else if(dir!= null && dir.isFile()) {
            return dir.delete();
        } else {
            return false;
        }
    }
}
