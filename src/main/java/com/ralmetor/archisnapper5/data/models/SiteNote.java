/*
 * Stores a note on a site as a Realm record keyed by uuid, with text, site id, creation and update
 * dates, and flags for upload and removal. jsonToRealm imports one server note. It reuses the
 * stored note with the same uuid or creates one, copies the fields the JSON provides, marks it
 * uploaded and not removed, saves it and links it once into the site's note list. toJSON writes
 * the note back under the same field names, with dates in the server format from AppConstants.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.SiteNoteRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class SiteNote implements RealmModel, SiteNoteRealmProxyInterface {

    @PrimaryKey
    private String uuid;

    private int siteId;
    private String text;
    private Date createdAt;
    private Date updatedAt;
    /**
     * jsonToRealm sets this to true for every note it imports.
     */
    private boolean uploaded;
    /**
     * Has a setter but no public getter; jsonToRealm resets it to false.
     */
    private boolean removed;

    private Site site;

    public SiteNote() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getText() {
        return realmGet$text();
    }

    public void setText(String text) {
        realmSet$text(text);
    }

    public int getSiteId() {
        return realmGet$siteId();
    }

    public void setSiteId(int siteId) {
        realmSet$siteId(siteId);
    }

    public Date getCreatedAt() {
        return realmGet$createdAt();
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

    public void setUploaded(boolean status) {
        realmSet$uploaded(status);
    }

    public boolean isUploaded() {
        return realmGet$uploaded();
    }

    public void setRemoved(boolean status) {
        realmSet$removed(status);
    }

    public void setSite(Site site) {
        realmSet$site(site);
    }

    /**
     * With a null realm the method opens the default instance and a transaction, which it commits
     * on success. The finally block then rolls back a transaction that is still open, as after an
     * exception, and closes that instance. A realm passed in is left open and must already be in a
     * write transaction. site must be non-null, because its note list is queried and extended.
     */
    public static SiteNote jsonToRealm(JSONObject json, Realm realm, final Site site) throws JSONException {
        boolean newRealmInstance = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            newRealmInstance = true;
        }

        try {
        // The uuid is read before any presence check, so a note without one fails here with
        // JSONException. A found note is managed, so the setters below change the stored row in
        // place.
        SiteNote siteNote = realm.where(SiteNote.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (siteNote == null) {
            siteNote = new SiteNote();
            if (json.has("uuid") && !json.isNull("uuid")) {
                siteNote.setUuid(json.getString("uuid"));
            }

        }

        // A JSONException from a single field is printed and swallowed. Fields read before it stay
        // set and the rest keep their previous values.
        try {
            if (json.has("site_id") && !json.isNull("site_id")) {
                siteNote.setSiteId(json.getInt("site_id"));
            }
            if (json.has("text") && !json.isNull("text")) {
                siteNote.setText(json.getString("text"));
            }

            SimpleDateFormat format = AppConstants.getServerDateFormat();
            Date date;
            // A date that fails to parse is printed and leaves the previous value in place; the
            // other fields still load.
            if (json.has("created_at") && !json.isNull("created_at")) {
                try {
                    date = format.parse(json.getString("created_at"));
                    siteNote.setCreatedAt(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (json.has("updated_at") && !json.isNull("updated_at")) {
                try {
                    date = format.parse(json.getString("updated_at"));
                    siteNote.setUpdatedAt(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Notes that come from the server are flagged as already uploaded and not removed,
        // overwriting any local state stored for that uuid.
        siteNote.setUploaded(true);
        siteNote.setRemoved(false);
        siteNote.setSite(site);

        SiteNote sNote = realm.copyToRealmOrUpdate(siteNote);

        RealmResults<SiteNote> siteNotes = site.getSiteNotesR().where()
                .equalTo("uuid", sNote.getUuid())
                .findAll();

        // The note is added to the site list only when no entry with its uuid is there yet, so a
        // repeated import adds no duplicate.
        if (siteNotes.size() == 0) {
            site.getSiteNotesR().add(sNote);
        }

        if (newRealmInstance) {
            realm.commitTransaction();
        }

        return sNote;
        } finally {
            if (newRealmInstance) {
                // After a successful commit the realm is no longer in a transaction, so only a
                // failed import is cancelled here.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    public JSONObject toJSON() {
        JSONObject sNote = new JSONObject();

        try {
            sNote.put("uuid", getUuid());
            sNote.put("text", getText());
            // site_id is always written, as 0 when it was never set; the two dates are included
            // only when non-null.
            sNote.put("site_id", getSiteId());

            SimpleDateFormat format = AppConstants.getServerDateFormat();

            if (getCreatedAt() != null) {
                sNote.put("created_at", format.format(getCreatedAt()));
            }

            if (getUpdatedAt() != null) {
                sNote.put("updated_at", format.format(getUpdatedAt()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return sNote;
    }

    public Site getSite() {
        return realmGet$site();
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public boolean realmGet$removed() {
        return removed;
    }

    @Override
    public Site realmGet$site() {
        return site;
    }

    @Override
    public int realmGet$siteId() {
        return siteId;
    }

    @Override
    public String realmGet$text() {
        return text;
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
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$removed(boolean removed) {
        this.removed = removed;
    }

    @Override
    public void realmSet$site(Site site) {
        this.site = site;
    }

    @Override
    public void realmSet$siteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    public void realmSet$text(String text) {
        this.text = text;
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
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }
}
