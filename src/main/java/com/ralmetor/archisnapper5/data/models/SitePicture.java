/*
 * Stores a picture of a site as a Realm record keyed by uuid, holding server dates, local image
 * and thumbnail paths, three remote URLs and an upload flag. jsonToRealm imports one server
 * picture. It reuses the stored picture with the same uuid or creates one, marks it uploaded,
 * links the site, fills the dates and URLs the JSON provides, and saves it. File and bitmap access
 * required by BasePictureInterface is delegated to BasePicture helpers that receive this picture.
 * toJSON sends back only the uuid and the dates.
 */
package com.ralmetor.archisnapper5.data.models;

import android.graphics.Bitmap;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.SitePictureRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class SitePicture implements RealmModel, BasePictureInterface, SitePictureRealmProxyInterface {

    @PrimaryKey
    private String uuid;

    private Date createdAt;
    private Date updatedAt;
    /**
     * Local file paths that jsonToRealm never sets. A stored picture is edited in place during a
     * re-import, so it keeps these values.
     */
    private String imagePath;
    private String thumbPath;
    /**
     * jsonToRealm sets this to true for every picture that comes from the server.
     */
    private boolean uploaded;

    /**
     * Remote addresses read from the url, url_square and url_thumb keys. Each keeps its old value
     * when the JSON lacks that key or holds null.
     */
    private String url;
    private String url_square;
    private String url_thumb;

    private Site site;

    public SitePicture() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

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

    @Override
    public String getUuid() {
        return realmGet$uuid();
    }

    @Override
    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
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

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public void setUploaded(boolean uploaded) {
        realmSet$uploaded(uploaded);
    }

    public Site getSite() {
        return realmGet$site();
    }

    public void setSite(Site site) {
        realmSet$site(site);
    }

    /**
     * A null realm makes the method open the default instance and a transaction, which it commits
     * and closes on success. A realm passed in must already be in a write transaction and is left
     * open. The site is stored as the picture's link; no list on the site is changed here.
     */
    public static SitePicture jsonToRealm(JSONObject json, Realm realm, Site site) throws JSONException {
        Timber.i("--- SitePicture jsonToRealm: " + json);
        boolean newRealmInstance = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            newRealmInstance = true;
        }
        try {

        // getString throws JSONException when uuid is absent, before the has check below. That
        // exception reaches the catch at the end, which rolls back and closes a realm opened here.
        SitePicture sitePicture = realm.where(SitePicture.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (sitePicture == null) {
            sitePicture = new SitePicture();
            if (json.has("uuid") && !json.isNull("uuid")) {
                sitePicture.setUuid(json.getString("uuid"));
            }

        }

        // toString reads each field through realmGet$, so a managed picture shows its stored
        // values in this log line.
        Timber.e("--- SitePicture sitePicture: " + sitePicture.toString());

        sitePicture.setUploaded(true);
        sitePicture.setSite(site);

        SimpleDateFormat format = AppConstants.getServerDateFormat();
        Date date;

        // A parse or JSON error on a date is printed and skipped, leaving the earlier value in
        // place; the rest of the import continues.
        if (json.has("created_at") && !json.isNull("created_at")) {
            try {
                date = format.parse(json.getString("created_at"));
                sitePicture.setCreatedAt(date);
            } catch (ParseException | JSONException e) {
                e.printStackTrace();
            }
        }
        if (json.has("updated_at") && !json.isNull("updated_at")) {
            try {
                date = format.parse(json.getString("updated_at"));
                sitePicture.setUpdatedAt(date);
            } catch (ParseException | JSONException e) {
                e.printStackTrace();
            }
        }

        if (json.has("url") && !json.isNull("url")) {
            sitePicture.setUrl(json.getString("url"));
        }
        if (json.has("url_square") && !json.isNull("url_square")) {
            sitePicture.setUrl_square(json.getString("url_square"));
        }
        if (json.has("url_thumb") && !json.isNull("url_thumb")) {
            sitePicture.setUrl_thumb(json.getString("url_thumb"));
        }

        // The managed record returned here is what the caller receives; a new picture is inserted
        // with every field set above.
        SitePicture resPic = realm.copyToRealmOrUpdate(sitePicture);

        if (newRealmInstance) {
            realm.commitTransaction();
            realm.close();
        }

        return resPic;
        } catch (JSONException | RuntimeException e) {
            // Any JSON or runtime failure cancels the open transaction and closes the realm, but
            // only when this method opened that realm and has not yet closed it. The exception is
            // then rethrown unchanged.
            if (newRealmInstance && !realm.isClosed()) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
            throw e;
        }
    }

    /**
     * Writes only the uuid and the two dates, formatted with the server date format and left out
     * when null; the URLs and local paths are not sent.
     */
    public JSONObject toJSON() {
        JSONObject pic = new JSONObject();

        try {
            pic.put("uuid", getUuid());

            SimpleDateFormat format = AppConstants.getServerDateFormat();

            if (getCreatedAt() != null) {
                pic.put("created_at", format.format(getCreatedAt()));
            }

            if (getUpdatedAt() != null) {
                pic.put("updated_at", format.format(getUpdatedAt()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return pic;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every stored field except the site link, which jsonToRealm
        // logs.
        String s = "";
        s = s + "SitePicture{"
                + "uuid='" + realmGet$uuid() + "', "
                + "createdAt=" + realmGet$createdAt() + ", "
                + "updatedAt=" + realmGet$updatedAt() + ", "
                + "imagePath='" + realmGet$imagePath() + "', "
                + "thumbPath='" + realmGet$thumbPath() + "', "
                + "uploaded=" + realmGet$uploaded() + ", "
                + "url='" + realmGet$url() + "', "
                + "url_square='" + realmGet$url_square() + "', "
                + "url_thumb='" + realmGet$url_thumb() + "'"
                + "}";

        return s;
    }

    /**
     * Each of the four picture accessors passes this object to the matching BasePicture static
     * helper.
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
     * Realm proxy accessors: the public getters and setters above route through these, so a
     * managed proxy, which overrides them, reaches the stored row while an unmanaged picture uses
     * the plain fields.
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
    public Site realmGet$site() {
        return site;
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
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$imagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    @Override
    public void realmSet$site(Site site) {
        this.site = site;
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
}
