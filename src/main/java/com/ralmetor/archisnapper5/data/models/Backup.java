/*
 * Exports app data in three ways, all as static calls that report results through toasts and logs.
 * saveAllPictures reads every checklist, site and visit picture from Realm and writes each image
 * as a JPEG through saveToGallery, which also asks the media scanner to index the file and returns
 * its path or null. uploadDBNew sends the Realm database file as a multipart request with the
 * user's token and closes the given progress dialog when the asynchronous call ends.
 * backupRealmFile writes a copy of the database to external storage and starts a send intent with
 * that copy attached, built by getSendEmailAttachmentIntent.
 */
package com.ralmetor.archisnapper5.data.models;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.SharedPrefs;
import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.ServiceGenerator;
import com.ralmetor.archisnapper5.utils.CommonUtils;
import com.ralmetor.archisnapper5.utils.FileUtils;

import io.realm.Realm;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class Backup {


    /**
     * Relative to the external storage root with its leading slash; backupRealmFile appends it to
     * the root path string and getSendEmailAttachmentIntent passes it as a child of the root, so
     * both resolve to the same file.
     */
    public static final String EXPORT_PATH = "/backup.realm";
    /**
     * Form field name of the database file part in the upload request.
     */
    public static final String FORM_DATA_DATABASE_NAME = "database";



    // 1. Backup Options

    public static void saveAllPictures(){
        // Any exception stops the remaining pictures and shows the error toast; files already
        // written stay on disk.
        try {
            Realm realm = Realm.getDefaultInstance();

            //checklistPicture save pictures to phone gallery
            RealmQuery<ChecklistItem> query = realm.where(ChecklistItem.class);
            RealmResults<ChecklistItem> itemResults = query.findAll();

            // Checklist pictures are named with the parent item's uuid, not a uuid of the picture
            // itself.
            for (ChecklistItem item: itemResults) {
                List<ChecklistPicture> checklistPictures = item.getChecklistPictures();
                for (int i = 0; i < checklistPictures.size(); i++) {
                    ChecklistPicture cp = checklistPictures.get(i);
                    if (cp.getImage()!=null) saveToGallery(App.getAppContext(), cp.getImage(), item.getUuid());
                }
            }

            //site picture save to gallery
            RealmQuery<SitePicture> queryPictures = realm.where(SitePicture.class);
            RealmResults<SitePicture> pictures = queryPictures.findAll();

            for (int i = 0; i < pictures.size(); i++) {
                SitePicture sp = pictures.get(i);
                if (sp.getImage()!=null) saveToGallery(App.getAppContext(), sp.getImage(), sp.getUuid());
            }

            //visit picture to gallery
            RealmQuery<VisitPicture> queryVisitPictures = realm.where(VisitPicture.class);
            RealmResults<VisitPicture> visitPictures = queryVisitPictures.findAll();

            for (int i = 0; i < visitPictures.size(); i++) {
                VisitPicture vp = visitPictures.get(i);
                if (vp.getImage() != null) saveToGallery(App.getAppContext(), vp.getImage(), vp.getUuid());
            }

            // Closed only after all three result sets are iterated, because RealmResults cannot be
            // read once their Realm is closed.
            realm.close();
            Toast.makeText(App.getAppContext(), "Success", Toast.LENGTH_LONG).show();
        } catch (Exception ex) {
            Toast.makeText(App.getAppContext(), "Error backing up pictures " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            Timber.e(ex);
        }
    }

    /**
     * Writes the bitmap as a JPEG into the SafetySnapper folder under external storage and returns
     * the file's absolute path, or null when writing throws.
     */
    public static String saveToGallery(Context context, Bitmap finalBitmap, String uuid) {


        String root = Environment.getExternalStorageDirectory().toString();
        File myDir = new File(root + "/SafetySnapper");
        // mkdirs does nothing when the folder already exists, and its result is not checked; a
        // failure surfaces later as an exception on opening the stream.
        myDir.mkdirs();
        String fname = "Image-" + FileUtils.createImageFilename(uuid);

        String filePath = null;
        Timber.i("save image to gallery fname = " + fname);
        File file = new File(myDir, fname);
        // An earlier file with the same name is removed before the new image is written.
        if (file.exists()) file.delete();
        Log.i("LOAD", root + "/SafetySnapper" + fname);
        try {

            filePath = file.getAbsolutePath();

            FileOutputStream out = new FileOutputStream(file);
            // Quality comes from user preferences and is passed to Bitmap.compress, which takes
            // values from 0 to 100.
            int quality = SharedPrefs.INSTANCE.getPhotoQualityInt(context);
            finalBitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);

            out.flush();
            out.close();

            // Scanning makes the new file visible to gallery apps; the callback only logs the
            // result.
            MediaScannerConnection.scanFile(context, new String[] {file.toString()}, null,
                    new MediaScannerConnection.OnScanCompletedListener() {
                        @Override
                        public void onScanCompleted(String path, Uri uri) {
                            Log.d("Backup", "Scan completed" + file.toString() + "and and " + path);

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
            // The path was set before writing began, so it is reset to tell the caller the save
            // failed.
            filePath = null;
        }


        return filePath;
    }

    /**
     * Asks the media scanner by broadcast to index one file, addressed by a plain file Uri.
     */
    private void galleryAddPic(Context context, String currentPhotoPath) {
        Intent mediaScanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = new File(currentPhotoPath);
        Uri contentUri = Uri.fromFile(f);
        mediaScanIntent.setData(contentUri);
        context.sendBroadcast(mediaScanIntent);
    }

    public static void uploadDBNew(final ProgressDialog progressDialog) {
        String realmFile = null;

        // Only the database file path is needed, so the Realm is closed right after reading it and
        // the file is then read from disk by the request body.
        Realm realm = Realm.getDefaultInstance();
        realmFile = realm.getPath();
        realm.close();

        String token = ManagerSharedPreferences.getToken();
        RequestBody tokenPlain = RequestBody.create(MediaType.parse("text/plain"), token);
        RequestBody dbName = RequestBody.create(MediaType.parse("text/plain"), "db.realm");


        File file = new File(realmFile);
        // The file part always carries the name db.realm, the same value sent in the separate
        // dbName part.
        MultipartBody.Part body = MultipartBody.Part.createFormData(FORM_DATA_DATABASE_NAME, "db.realm", RequestBody.create(MediaType.parse("file/*"), file));

        ServiceGenerator serviceGenerator = new ServiceGenerator();
        Client client = serviceGenerator.createService(Client.class);
        Call<ResponseBody> call = client.uploadRealmToCloud(tokenPlain, dbName, body);

        // The call runs asynchronously, so this method returns before either callback; both
        // callbacks dismiss the dialog so it closes on every outcome.
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                progressDialog.dismiss();

                // A response outside the 2xx range counts as failure even though the server was
                // reached.
                if (response.isSuccessful()) {
                    Timber.i("Response successful");
                    Toast.makeText(App.getAppContext(), R.string.done, Toast.LENGTH_LONG).show();
                } else {
                    Timber.i("Response failed");
                    Toast.makeText(App.getAppContext(), R.string.failed, Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {

                progressDialog.dismiss();

                Timber.e(t);
                Toast.makeText(App.getAppContext(), R.string.failed, Toast.LENGTH_LONG).show();
            }
        });
    }

    // 2. Email realm file

    public static void backupRealmFile(Activity context) {
        // Held outside the try so the catch block can close it when an exception comes after
        // opening.
        Realm realm = null;
        try {
            // writeCopyTo refuses to overwrite an existing file, which is why any older
            // backup.realm is deleted first.
            realm = Realm.getDefaultInstance();
            File exportRealmFile = new File(Environment.getExternalStorageDirectory().getPath().concat(EXPORT_PATH));
            // if "backup.realm" already exists, delete
            if (exportRealmFile.exists()) exportRealmFile.delete();
            // copy current realm to "backup.realm"
            realm.writeCopyTo(exportRealmFile);
            Toast.makeText(App.getAppContext(), "Success export realm file to " + EXPORT_PATH, Toast.LENGTH_LONG).show();

            String email = "";
            String subject = "Realm database backup";
            String content = "";
            String filePath = EXPORT_PATH;
            shareRealmFile(context, email, subject, content, filePath);

            realm.close();
        } catch (Exception ex) {
            // Closes the Realm only when it was opened and not yet closed before the exception.
            if (realm != null && !realm.isClosed()) realm.close();
            Toast.makeText(App.getAppContext(), "Error exporting realm file to " + ex.getLocalizedMessage(), Toast.LENGTH_LONG).show();
            Timber.e(ex);
        }
    }

    /**
     * Builds the attachment intent from EXPORT_PATH with a blank recipient and a fixed subject,
     * then starts it from the given context.
     */
    public static void shareRealmFile(Context context, String email, String subject, String content, String filePath) {
        Intent intent = getSendEmailAttachmentIntent(context, "", "Realm database backup", "",EXPORT_PATH);
        context.startActivity(intent);
    }

    /**
     * Resolves fileLocation under the external storage root and returns an ACTION_SEND intent
     * carrying that file as EXTRA_STREAM, along with the recipient and subject.
     */
    static Intent getSendEmailAttachmentIntent(Context context, String email, String subject, String content, String fileLocation) {
        File filelocation = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), fileLocation);

        Uri path;
        /* Plain file Uri when CommonUtils.isKitkat(), FileProvider Uri otherwise */
        if(CommonUtils.isKitkat())
            path = Uri.fromFile(filelocation);
        else
            path = FileProvider.getUriForFile(context, context.getString(R.string.file_provider_authority), filelocation);
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("vnd.android.cursor.dir/email");
        String to = email;
        // The recipient array holds the single given address, which can be an empty string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_STREAM, path);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        return intent;
    }

}
