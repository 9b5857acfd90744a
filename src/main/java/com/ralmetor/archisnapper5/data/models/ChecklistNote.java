/*
 * Stores a note on a checklist item as a Realm object keyed by uuid, and moves it between that
 * store and the server's JSON form. jsonToRealm merges a server record into an existing or new
 * note, marks it uploaded and links it into its checklist item's note list, while toJSON builds
 * the outgoing record from the same fields. removeNotesWithoutRelationships deletes notes that no
 * longer link to any item. The public getters and setters all go through the realmGet$/realmSet$
 * accessors, so the same calls serve both managed and unmanaged instances.
 */
package com.ralmetor.archisnapper5.data.models;

import android.util.Log;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.ChecklistNoteRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class ChecklistNote implements RealmModel, ChecklistNoteRealmProxyInterface {

    @PrimaryKey
    private String uuid;

    /**
     * Raw server timestamp text, kept alongside createdAt, which jsonToRealm parses from the same
     * JSON key.
     */
    private String originallyCreatedAt;

    private String text;

    private Date createdAt;
    private Date updatedAt;

    private ChecklistItem checklistItem;

    /**
     * jsonToRealm sets this to true for every note it reads from the server.
     */
    private boolean uploaded;

    private int position;

    /**
     * When Realm builds this class as its proxy subclass, the object context is injected here; a
     * plain new ChecklistNote() skips the branch and stays unmanaged.
     */
    public ChecklistNote() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getPosition() {
        return realmGet$position();
    }
    public String getOriginallyCreatedAt() {
        return realmGet$originallyCreatedAt();
    }
    public void setOriginallyCreatedAt(String originallyCreatedAt) {
        realmSet$originallyCreatedAt(originallyCreatedAt);
    }
    public void setPosition(int position) {
        realmSet$position(position);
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

    /**
     * Merges one server note into Realm and returns the managed copy. json must contain "uuid",
     * because getString throws JSONException before anything is written when it is missing.
     * checklistItem must be non-null, because its note list is read and changed. With a null
     * realm, the default instance is opened, written in its own transaction and closed here.
     * Otherwise the caller's realm is used and must already be in a write transaction for
     * copyToRealmOrUpdate to succeed.
     */
    public static ChecklistNote jsonToRealm(JSONObject json, Realm realm, Site site, Visit visit, ChecklistItem checklistItem) throws JSONException {

        Boolean commitToRealm = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            commitToRealm = true;
        }

        // An existing note with this uuid is updated in place, so keys that are absent or null in
        // json keep their stored values.
        ChecklistNote item = realm.where(ChecklistNote.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (item == null) {
            item = new ChecklistNote();
            if (json.has("uuid") && !json.isNull("uuid")) item.setUuid(json.getString("uuid"));
        }

        Timber.i("--- ChecklistNote json: "+json);

        // A wrongly typed value, such as a non-numeric "position", ends this block at that key;
        // fields set before it stay set, and the note is still saved below.
        try {
            if (json.has("position") && !json.isNull("position")) item.setPosition(json.getInt("position"));

            if (json.has("text") && !json.isNull("text")) item.setText(json.getString("text"));

            if (json.has("originally_created_at") && !json.isNull("originally_created_at")) item.setOriginallyCreatedAt(json.getString("originally_created_at"));

            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();

            // createdAt is taken from "originally_created_at", not "created_at"; a date that the
            // server format can't parse leaves createdAt as it was.
            if (json.has("originally_created_at") && !json.isNull("originally_created_at")) {
                try {
                    item.setCreatedAt(dateFormat.parse(json.getString("originally_created_at")));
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
        ChecklistNote realmItem = realm.copyToRealmOrUpdate(item);
        // Entries with this uuid are removed before the managed note is appended, so the list
        // never holds it twice and a re-synced note moves to the end: with notes [A, B], syncing A
        // again gives [B, A].
        RealmResults<ChecklistNote> realmResults = checklistItem.getChecklistNotes().where().equalTo("uuid", realmItem.getUuid()).findAll();
        checklistItem.getChecklistNotes().removeAll(realmResults);
        checklistItem.getChecklistNotes().add(realmItem);

        // Only a transaction opened in this method is committed and closed; a realm supplied by
        // the caller is left open and uncommitted.
        if (commitToRealm) {
            realm.commitTransaction();
            realm.close();
        }


        return realmItem;
    }

    /**
     * org.json drops a key whose value is null, so uuid, text and originally_created_at are left
     * out when unset. created_at and updated_at are added only when the dates exist, and "cloned"
     * appears only when it is true.
     */
    public JSONObject toJSON() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("uuid", getUuid());
            jsonObject.put("position", getPosition());
            jsonObject.put("text", getText());
            jsonObject.put("originally_created_at", getOriginallyCreatedAt());

            SimpleDateFormat dateFormat = AppConstants.getServerDateFormat();

            if (getCreatedAt() != null) {
                jsonObject.put("created_at", dateFormat.format(getCreatedAt()));
            }
            if (getUpdatedAt() != null) {
                jsonObject.put("updated_at", dateFormat.format(getUpdatedAt()));
            }
            if (isCloned()) {
                jsonObject.put("cloned", true);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Log.d("JSON TEST", jsonObject.toString());
        return jsonObject;
    }

    private boolean cloned;

    public boolean isCloned() {
        return realmGet$cloned();
    }

    public void setCloned(boolean cloned) {
        realmSet$cloned(cloned);
    }
    /**
     * Runs in its own transaction on the default Realm, so the calling thread must not already be
     * in a write transaction there; Realm rejects a nested beginTransaction.
     */
    public static void removeNotesWithoutRelationships() {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        RealmResults<ChecklistNote> notes = realm.where(ChecklistNote.class).isNull("checklistItem").findAll();
        for (ChecklistNote note : notes) {
            RealmObject.deleteFromRealm(note);
        }
        realm.commitTransaction();
        realm.close();
    }

    @Override
    public String toString() {
        return "ChecklistNote{" +
                "uuid='" + realmGet$uuid() + '\'' +
                ", text='" + realmGet$text() + '\'' +
                ", createdAt=" + realmGet$createdAt() +
                ", updatedAt=" + realmGet$updatedAt() +
                ", position=" + realmGet$position() +
                ", cloned=" + realmGet$cloned() +
                ", uploaded=" + realmGet$uploaded() +
                ", checklistItem=" + realmGet$checklistItem() +
                '}';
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
    public boolean realmGet$cloned() {
        return cloned;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$originallyCreatedAt() {
        return originallyCreatedAt;
    }

    @Override
    public int realmGet$position() {
        return position;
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
    public void realmSet$checklistItem(ChecklistItem checklistItem) {
        this.checklistItem = checklistItem;
    }

    @Override
    public void realmSet$cloned(boolean cloned) {
        this.cloned = cloned;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$originallyCreatedAt(String originallyCreatedAt) {
        this.originallyCreatedAt = originallyCreatedAt;
    }

    @Override
    public void realmSet$position(int position) {
        this.position = position;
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
