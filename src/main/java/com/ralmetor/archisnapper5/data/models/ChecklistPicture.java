/*
 * Keeps a checklist item's picture as a Realm object keyed by uuid, holding local file names,
 * server URLs and sync flags. jsonToRealm merges a server record into the store and attaches it to
 * its checklist item, and toJSON produces the upload record. createFileForNewImage picks a fresh
 * local file and records its name on a picture, while image and file lookups are passed on to
 * BasePicture. getPictureUpdates works through a list of pictures one network call at a time,
 * refreshing, deleting or skipping each according to the server's reply, and closes the Realm it
 * is given once it stops.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.util.Log;

import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.network.ApiHelperImpl;
import com.ralmetor.archisnapper5.data.network.Client;
import com.ralmetor.archisnapper5.data.network.ServiceGenerator;
import com.ralmetor.archisnapper5.data.network.models.resp.CheckLIstImageResponse;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain;
import com.ralmetor.archisnapper5.utils.FileUtils;

import io.realm.ChecklistPictureRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import timber.log.Timber;

public class ChecklistPicture implements RealmModel, BasePictureInterface, ChecklistPictureRealmProxyInterface {

    @PrimaryKey
    private String uuid;

    private String comment;

    /**
     * Bare file names inside the app's private "pictures" directory, as createFileForNewImage sets
     * them, rather than full paths.
     */
    private String imagePath;
    private String thumbPath;
    /**
     * Server locations of the full, thumbnail and square images, filled from "url", "url_thumb"
     * and "url_square".
     */
    private String url;
    private String urlThumb;
    private String urlSquare;

    private Date createdAt;

    private ChecklistItem checklistItem;

    private boolean uploaded;
    private boolean copied;

    private Date updatedAt;

    @Override
    public String toString() {
        return "ChecklistPicture(uuid: " + realmGet$uuid() + ", url: " + realmGet$url() + ", uploaded: " + realmGet$uploaded() + ")";
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getComment() {
        return realmGet$comment();
    }

    public void setComment(String stringFromEditText) {
        realmSet$comment(stringFromEditText);
    }

    public String getImagePath() {
        return realmGet$imagePath();
    }

    public void setImagePath(String imagePath) {
        realmSet$imagePath(imagePath);
    }

    public String getThumbPath() {
        return realmGet$thumbPath();
    }

    public void setThumbPath(String thumbPath) {
        realmSet$thumbPath(thumbPath);
    }

    public String getUrlThumb() {
        return realmGet$urlThumb();
    }

    public void setUrlThumb(String urlThumb) {
        realmSet$urlThumb(urlThumb);
    }

    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getUrlSquare() {
        return realmGet$urlSquare();
    }

    public void setUrlSquare(String urlSquare) {
        realmSet$urlSquare(urlSquare);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public boolean isCopied() {
        return realmGet$copied();
    }

    public void setCopied(boolean copied) {
        realmSet$copied(copied);
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public ChecklistItem getChecklistItem() {
        return realmGet$checklistItem();
    }

    public void setChecklistItem(ChecklistItem checklistItem) {
        realmSet$checklistItem(checklistItem);
    }

    public ChecklistPicture() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
        // Each new picture starts with copied set to false.
        realmSet$copied(false);
    }

    /**
     * Follows the same contract as the note version. json must hold "uuid", checklistItem must be
     * non-null, and a realm supplied by the caller must already be in a write transaction. A null
     * realm gets the default instance and a transaction of its own, which are committed and closed
     * here. Unlike notes, createdAt comes from "created_at". imagePath and thumbPath are not set
     * here, so an existing picture keeps its local file names.
     */
    public static ChecklistPicture jsonToRealm(JSONObject json, Realm realm, Site site, Visit visit, ChecklistItem checklistItem) throws JSONException {

        Boolean commitToRealm = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            commitToRealm = true;
        }

        ChecklistPicture item = realm.where(ChecklistPicture.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (item == null) {
            item = new ChecklistPicture();
            if (json.has("uuid") && !json.isNull("uuid")) item.setUuid(json.getString("uuid"));
        }

        // A JSONException on one key stops reading at that key, but the picture is still marked
        // uploaded and saved.
        try {
            if (json.has("comment") && !json.isNull("comment")) item.setComment(json.getString("comment"));

            if (json.has("url") && !json.isNull("url")) item.setUrl(json.getString("url"));

            if (json.has("url_thumb") && !json.isNull("url_thumb")) item.setUrlThumb(json.getString("url_thumb"));

            if (json.has("url_square") && !json.isNull("url_square")) item.setUrlSquare(json.getString("url_square"));

            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();

            // A date that can't be parsed leaves the stored value unchanged.
            if (json.has("created_at") && !json.isNull("created_at")) {
                try {
                    item.setCreatedAt(dateFormat.parse(json.getString("created_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (json.has("updated_at") && !json.isNull("updated_at")) {
                try {
                    item.setUpdatedAt(dateFormat.parse(json.getString("updated_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        item.setUploaded(true);
        item.setChecklistItem(checklistItem);

        ChecklistPicture realmItem = realm.copyToRealmOrUpdate(item);
        // The picture is appended only when the item's list has no entry with this uuid, so an
        // existing picture keeps its place and is never listed twice.
        if (checklistItem.getChecklistPictures().where().equalTo("uuid", realmItem.getUuid()).findFirst() == null) {
            checklistItem.getChecklistPictures().add(realmItem);
        }

        if (commitToRealm) {
            realm.commitTransaction();
            realm.close();
        }

        return realmItem;
    }

    @Override
    public File getFile() {
        return BasePicture.getFile(this);
    }

    @Override
    public File getThumbnailFile() {
        return BasePicture.getThumbnailFile(this);
    }

    public void clonePictureFile(ChecklistPicture checklistPicture) {
        // Loads the source bitmap through getImage and hands it to FileUtils together with the
        // target picture.
        FileUtils.saveChecklistPicture(getImage(), checklistPicture);
    }

    /**
     * Works on the picture argument, not on this instance. It returns a File for a new randomly
     * named .jpg in the private "pictures" directory but does not create the file on disk. The
     * bare name is saved as thumbPath when isThumb is true, and as imagePath otherwise. The
     * picture is then inserted or updated in the default Realm inside a transaction of its own, so
     * the calling thread must not already be in a write transaction.
     */
    public File createFileForNewImage(ChecklistPicture picture, boolean isThumb) {
        File directory = new ContextWrapper(App.getAppContext()).getDir("pictures",
                Context.MODE_PRIVATE);
        if (!directory.exists()) {
            directory.mkdir();
        }
        String fileName = UUID.randomUUID().toString() + ".jpg";
        File newFile = new File(directory, fileName);
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> {
            // For a thumbnail, picture records the new file name as its thumbPath.
            if (isThumb) {
                picture.setThumbPath(fileName);
            } else {
                picture.setImagePath(fileName);
            }
            r.insertOrUpdate(picture);
        });
        realm.close();

        return newFile;
    }

    @Override
    public Bitmap getThumbnail() {
        return BasePicture.getThumbnail(this);
    }

    @Override
    public Bitmap getImage() {
        return BasePicture.getImage(this);
    }

    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", getUuid());
            // comment is written as an explicit JSON null so that the key stays present; org.json
            // would drop a plain null. checklist_item_uuid and the dates are added only when they
            // are set.
            if (getComment() == null) {
                jsonObject.put("comment", JSONObject.NULL);
            } else {
                jsonObject.put("comment", getComment());
            }

            if (getChecklistItem() != null) {
                jsonObject.put("checklist_item_uuid", getChecklistItem().getUuid());
            }

            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();
            if (getCreatedAt() != null) {
                jsonObject.put("created_at", dateFormat.format(getCreatedAt()));
            }
            if (getUpdatedAt() != null) {
                jsonObject.put("updated_at", dateFormat.format(getUpdatedAt()));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * Takes and removes pictures from the front of checklistPictures, so the caller's list empties
     * as the chain runs. Each reply triggers the next call recursively, so only one request is in
     * flight at a time. The method owns realm and closes it when the list is empty, after which
     * listener gets null, or when a request fails, after which listener gets the exception.
     * Example: [A, B, C], where A is updated, B returns 404 and C's request fails. A's url is
     * saved and its image is downloaded, B is deleted, then realm closes with an error.
     */
    public static void getPictureUpdates(ArrayList<ChecklistPicture> checklistPictures, Realm realm, final AsyncTaskChain.OnTaskDone listener) {
        Log.e("Tag", "--- getPictureUpdates ArrayList<ChecklistPicture> pictures size: " + checklistPictures.size());
        // An empty list is the normal end of the chain as well as a valid first input; listener
        // may be null in either case.
        if (checklistPictures.size() == 0) {
            if (listener != null) {
                listener.onTaskDone(null);
            }
            realm.close();
            Log.e("Tag", "--- getPictureUpdates return!!!");
            return;
        }
        StringBuilder sb3 = new StringBuilder("");
        for (int i = 0; i < checklistPictures.size(); i++) {
            sb3.append(checklistPictures.get(i).realmGet$uuid());
            sb3.append("; ");
        }
        Timber.d("fatal -> getPictureUpdates: " + sb3.toString());

        Log.e("Tag", "--- getPictureUpdates checklistPictures start: ");
        ChecklistPicture pic = checklistPictures.get(0);
        checklistPictures.remove(0);
        ServiceGenerator serviceGenerator = new ServiceGenerator();
        // The request carries pic's uuid along with the last sync date and token from
        // ManagerSharedPreferences.
        Call<CheckLIstImageResponse> call = serviceGenerator.createService(Client.class).checkUpdate(pic.getUuid(), pic.getUuid(), ManagerSharedPreferences.getLastSyncDate(), ManagerSharedPreferences.getToken());
        call.enqueue(new Callback<CheckLIstImageResponse>() {
            @Override
            public void onResponse(Call<CheckLIstImageResponse> call, Response<CheckLIstImageResponse> response) {
                Log.e("Tag", "--- getPictureUpdates checkUpdate start onResponse: ");
                // An "updated" reply stores the server's original-image URL on pic and saves it,
                // then downloads the image. The chain continues whether the download succeeds or
                // fails.
                if (response.body() != null && response.body().getBody().getUpdated()) {
                    realm.executeTransaction(realm1 -> {
                        Log.e("Tag", "--- getPictureUpdates if (response.body() != null && response.body().getBody().getUpdated())");
                        pic.setUrl(response.body().getBody().getUrlOriginal());
                        realm1.copyToRealmOrUpdate(pic);
                    });

                    Log.e("Tag", "--- getPictureUpdates download new pic:");
                    ApiHelperImpl.downloadImageCheckListPictureNew(pic, new ApiHelperImpl.ResponseInteraction<Boolean>() {
                        @Override
                        public void onSuccess(Boolean response) {
                            Log.e("Tag", "--- getPictureUpdates onSuccess");
                            getPictureUpdates(checklistPictures, realm, listener);
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            Log.e("Tag", "--- getPictureUpdates onFailure");
                            getPictureUpdates(checklistPictures, realm, listener);
                        }
                    });
                } else if (response.errorBody() != null && response.code() == 404) {
                    // A 404 reply with an error body deletes every local ChecklistPicture with
                    // that uuid before the chain moves on.
                    realm.executeTransaction(realm1 -> realm1.where(ChecklistPicture.class).equalTo("uuid", pic.getUuid()).findAll().deleteAllFromRealm());
                    getPictureUpdates(checklistPictures, realm, listener);
                } else {
                    // Any other reply, including a not-updated one, leaves the picture unchanged
                    // and moves to the next.
                    Timber.d("fatal -> getPictureUpdates, response.code() = " + response.code());
                    Log.e("Tag", "--- getPictureUpdates FALSE -> if (response.body() != null && response.body().getBody().getUpdated())");
                    getPictureUpdates(checklistPictures, realm, listener);
                }
            }

            @Override
            public void onFailure(Call<CheckLIstImageResponse> call, Throwable t) {
                // A transport failure ends the whole chain here: realm is closed, and the pictures
                // still in the list are never checked.
                Log.e("Tag", "--- getPictureUpdates checkUpdate start onFailure: " + t.getMessage());
                Timber.e(t);
                realm.close();
                if (listener != null) listener.onTaskDone(new Exception(t));
            }
        });
    }

    /**
     * The public getters and setters above route through these accessors; on an unmanaged instance
     * they read and write the plain fields.
     */
    @Override
    public ChecklistItem realmGet$checklistItem() {
        return checklistItem;
    }

    @Override
    public String realmGet$comment() {
        return comment;
    }

    @Override
    public boolean realmGet$copied() {
        return copied;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$imagePath() {
        return imagePath;
    }

    @Override
    public String realmGet$thumbPath() {
        return thumbPath;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public boolean realmGet$uploaded() {
        return uploaded;
    }

    @Override
    public String realmGet$url() {
        return url;
    }

    @Override
    public String realmGet$urlSquare() {
        return urlSquare;
    }

    @Override
    public String realmGet$urlThumb() {
        return urlThumb;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$checklistItem(ChecklistItem checklistItem) {
        this.checklistItem = checklistItem;
    }

    @Override
    public void realmSet$comment(String comment) {
        this.comment = comment;
    }

    @Override
    public void realmSet$copied(boolean copied) {
        this.copied = copied;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$imagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void realmSet$thumbPath(String thumbPath) {
        this.thumbPath = thumbPath;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public void realmSet$url(String url) {
        this.url = url;
    }

    @Override
    public void realmSet$urlSquare(String urlSquare) {
        this.urlSquare = urlSquare;
    }

    @Override
    public void realmSet$urlThumb(String urlThumb) {
        this.urlThumb = urlThumb;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

}
