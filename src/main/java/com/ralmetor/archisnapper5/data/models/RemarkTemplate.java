/*
 * Stores reusable remark text templates, keyed by uuid, that are synced from the server.
 * hasPaginatedSync and getSyncPath describe how the template list is fetched, jsonToRealm saves
 * one template from JSON, and clearObjects deletes every stored template.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@RealmClass
public class RemarkTemplate implements RealmModel {

    @PrimaryKey
    private String uuid;

    private int remarkTemplateId;
    private int position;
    private String content;

    public RemarkTemplate() {
    }

    public int getRemarkTemplateId() {
        return remarkTemplateId;
    }

    public void setRemarkTemplateId(int remarkTemplateId) {
        this.remarkTemplateId = remarkTemplateId;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }


    /**
     * Returns false, marking template sync as unpaginated.
     */
    public static boolean hasPaginatedSync() {
        return false;
    }

    public static String getSyncPath() {
        return AppConstants.getApiRemarkTemplateIndex();
    }

    /**
     * The uuid is read up front, so JSON without one throws before anything is written. A
     * passed-in realm must not already be in a transaction, because executeTransaction opens its
     * own. Fields that are absent or null in the JSON keep their stored values.
     */
    public static RemarkTemplate jsonToRealm(final JSONObject json, Realm realm) throws JSONException {
        final String uuid = json.getString("uuid");
        final boolean ownRealm = realm == null;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        RemarkTemplate o = realm.where(RemarkTemplate.class).equalTo("uuid", uuid).findFirst();

        if (o == null) {
            o = new RemarkTemplate();
            if (json.has("uuid") && !json.isNull("uuid")) {
                o.setUuid(json.getString("uuid"));
            }
        }

        final RemarkTemplate o2 = o;
        // A one-slot array carries the managed result out of the anonymous transaction.
        final RemarkTemplate[] r = new RemarkTemplate[1];
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    if (json.has("remark_template_id") && !json.isNull("remark_template_id")) {
                        o2.setRemarkTemplateId(json.getInt("remark_template_id"));
                    }
                    if (json.has("position") && !json.isNull("position")) {
                        o2.setPosition(json.getInt("position"));
                    }

                    if (json.has("content") && !json.isNull("content")) {
                        o2.setContent(json.getString("content"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // Stores a new row or overwrites the one with the same uuid.
                r[0] = realm.copyToRealmOrUpdate(o2);
            }
        });
        // When this method opened the realm, it returns an unmanaged copy, because the managed
        // object becomes unusable once the realm is closed. With a caller's realm, it returns the
        // managed object tied to that realm.
        if (ownRealm) {
            RemarkTemplate copy = realm.copyFromRealm(r[0]);
            realm.close();
            return copy;
        }

        return r[0];
    }

    /**
     * Removes every RemarkTemplate in the default realm in a single transaction.
     */
    public static void clearObjects() {
        Timber.i("Clearing all %s", "remark templates");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(RemarkTemplate.class);
        realm.commitTransaction();
        realm.close();
    }
}
