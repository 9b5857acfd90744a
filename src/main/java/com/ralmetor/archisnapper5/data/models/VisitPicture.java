/*
 * Realm model for a picture attached to a `Visit`. It holds server URLs in three sizes, local
 * image and thumbnail paths, timestamps, and upload and local-file flags. `jsonToRealm` upserts a
 * picture from server JSON, marks it uploaded, links it to the current visit and adds it to that
 * visit's picture list once. `toJSON` sends the uuid, the visit uuid and the dates back. File and
 * bitmap access is handed to `BasePicture`, and getters and setters route through the
 * `realmGet$`/`realmSet$` accessors.
 */
package com.ralmetor.archisnapper5.data.models;

import android.graphics.Bitmap;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.VisitPictureRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

/**
 * Model for visit picture !!!
 */

@RealmClass
public class VisitPicture implements RealmModel, BasePictureInterface, VisitPictureRealmProxyInterface {


    /**
     * `copyToRealmOrUpdate` matches existing rows by this key.
     */
    @PrimaryKey
    @Index
    private String uuid;

    /**
     * The three URL fields come from the server and are set in `jsonToRealm` only when the JSON
     * carries a non-null value.
     */
    private String url;

    private String url_square;

    private String url_thumb;


    /**
     * Local paths are set only through the setters. `jsonToRealm` never touches them, so updating
     * an existing row keeps its paths.
     */
    private String imagePath;
    private String thumbPath;

    @Required
    private Date createdAt;
    @Required
    private Date updatedAt;
    /**
     * `jsonToRealm` always sets this to true.
     */
    private boolean uploaded;


    /**
     * Changed only through `setLocalFile`; `jsonToRealm` leaves it as it was.
     */
    private boolean isLocalFile;

    private Visit visit;

    public VisitPicture() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }


    /**
     * Implements the `BasePictureInterface` getter; like the other overrides, it lets
     * `BasePicture` treat this type generically.
     */
    @Override
    public String getUrl() {
        return realmGet$url();
    }

    public void setUrl(String url) {
        realmSet$url(url);
    }

    public String getUrl_square() {
        return realmGet$url_square();
    }

    public void setUrl_square(String url_square) {
        realmSet$url_square(url_square);
    }

    public String getUrl_thumb() {
        return realmGet$url_thumb();
    }

    public void setUrl_thumb(String url_thumb) {
        realmSet$url_thumb(url_thumb);
    }

    public boolean isLocalFile() {
        return realmGet$isLocalFile();
    }

    public void setLocalFile(boolean localFile) {
        realmSet$isLocalFile(localFile);
    }

    @Override
    public String getUuid() {
        return realmGet$uuid();
    }

    @Override
    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    @Override
    public String getImagePath() {
        return realmGet$imagePath();
    }

    @Override
    public void setImagePath(String imagePath) {
        realmSet$imagePath(imagePath);
    }

    @Override
    public String getThumbPath() {
        return realmGet$thumbPath();
    }

    @Override
    public void setThumbPath(String thumbPath) {
        realmSet$thumbPath(thumbPath);
    }


    @Override
    public Date getCreatedAt() {
        return realmGet$createdAt();
    }

    public void setCreatedAt(Date createdAt) {
        realmSet$createdAt(createdAt);
    }

    @Override
    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    @Override
    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public Visit getVisit() {
        return realmGet$visit();
    }

    public void setVisit(Visit visit) {
        realmSet$visit(visit);
    }

    /**
     * A passed realm must already be in a transaction, and `currentVisit` must be non-null. With
     * its own realm, the success path commits and closes at the end. A `RuntimeException` or
     * `JSONException` cancels the transaction, closes the realm and rethrows.
     */
    public static VisitPicture jsonToRealm(JSONObject jsonObject, Realm realm, Site site, Visit currentVisit) throws JSONException {
        Timber.i("--- VisitPicture jsonToRealm: " + jsonObject);
        // without a given realm, open one with its own transaction and close it at the end
        boolean createRealm = realm == null;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
        }

        try {
        // A missing "uuid" makes `getString` throw `JSONException`, which reaches the catch below.
        VisitPicture visitPicture = realm.where(VisitPicture.class).equalTo("uuid", jsonObject.getString("uuid")).findFirst();

        if (visitPicture == null) {
            visitPicture = new VisitPicture();
            if (jsonObject.has("uuid") && !jsonObject.isNull("uuid"))
                visitPicture.setUuid(jsonObject.getString("uuid"));
        }

        // Every picture received from the server counts as uploaded and is linked to the current
        // visit.
        visitPicture.setUploaded(true);
        visitPicture.setVisit(currentVisit);


        // Date parse errors are printed and swallowed, leaving the previous value. For a new
        // picture with an unparseable "created_at", `createdAt` stays null.
        SimpleDateFormat serverDateFormat = AppConstants.getServerDateFormat();
        if (jsonObject.has("created_at") && !jsonObject.isNull("created_at"))
            try {
                visitPicture.setCreatedAt(serverDateFormat.parse(jsonObject.getString("created_at")));
            } catch (ParseException | JSONException e) {
                e.printStackTrace();
            }
        if (jsonObject.has("updated_at") && !jsonObject.isNull("updated_at"))
            try {
                visitPicture.setUpdatedAt(serverDateFormat.parse(jsonObject.getString("updated_at")));
            } catch (ParseException | JSONException e) {
                e.printStackTrace();
            }

        // A missing or null URL key keeps the value already stored on an existing row.
        if (jsonObject.has("url") && !jsonObject.isNull("url"))
            visitPicture.setUrl(jsonObject.getString("url"));
        if (jsonObject.has("url_square") && !jsonObject.isNull("url_square"))
            visitPicture.setUrl_square(jsonObject.getString("url_square"));
        if (jsonObject.has("url_thumb") && !jsonObject.isNull("url_thumb"))
            visitPicture.setUrl_thumb(jsonObject.getString("url_thumb"));


        // The variable now holds the managed copy, which the duplicate check below uses.
        visitPicture = realm.copyToRealmOrUpdate(visitPicture);

        // The uuid lookup keeps the visit's picture list free of duplicates when the same JSON is
        // applied again.
        if (currentVisit.getVisitPictures()
                .where()
                .equalTo("uuid", visitPicture.getUuid())
                .findFirst() == null) {
            currentVisit.getVisitPictures().add(visitPicture);
        }

        if (createRealm) {
            realm.commitTransaction();
            realm.close();
        }

        return visitPicture;
        } catch (RuntimeException | JSONException e) {
            if (createRealm) {
                if (realm.isInTransaction())
                    realm.cancelTransaction();
                realm.close();
            }
            throw e;
        }
    }


    /**
     * The file and bitmap getters pass this picture to `BasePicture`'s static helpers, which read
     * it through `BasePictureInterface`.
     */
    @Override
    public File getFile() {
        return BasePicture.getFile(this);
    }

    @Override
    public File getThumbnailFile() {
        return BasePicture.getThumbnailFile(this);
    }


    @Override
    public Bitmap getThumbnail() {
        return BasePicture.getThumbnail(this);
    }

    @Override
    public Bitmap getImage() {
        return BasePicture.getImage(this);
    }


    /**
     * Only the uuid, the visit uuid and the dates are sent; URLs, local paths and flags are left
     * out. Dates use the same server format that `jsonToRealm` parses, and a `JSONException` is
     * printed, leaving a partial object.
     */
    public JSONObject toJSON() {

        JSONObject visitPictureJSON = new JSONObject();

        try {

            visitPictureJSON.put("uuid", getUuid());
            if (getVisit() != null) {
                visitPictureJSON.put("visit_uuid", getVisit().getUuid());
            }

            SimpleDateFormat serverDateFormat = AppConstants.getServerDateFormat();
            if (getCreatedAt() != null)
                visitPictureJSON.put("created_at", serverDateFormat.format(getCreatedAt()));
            if (getUpdatedAt() != null)
                visitPictureJSON.put("updated_at", serverDateFormat.format(getUpdatedAt()));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return visitPictureJSON;
    }

    /**
     * These accessors read and write the plain fields; on a managed object, Realm's generated
     * proxy subclass overrides them to use the database.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$imagePath() {
        return imagePath;
    }

    @Override
    public boolean realmGet$isLocalFile() {
        return isLocalFile;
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
    public String realmGet$url_square() {
        return url_square;
    }

    @Override
    public String realmGet$url_thumb() {
        return url_thumb;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public Visit realmGet$visit() {
        return visit;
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
    public void realmSet$isLocalFile(boolean isLocalFile) {
        this.isLocalFile = isLocalFile;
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
    public void realmSet$url_square(String url_square) {
        this.url_square = url_square;
    }

    @Override
    public void realmSet$url_thumb(String url_thumb) {
        this.url_thumb = url_thumb;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void realmSet$visit(Visit visit) {
        this.visit = visit;
    }

}
