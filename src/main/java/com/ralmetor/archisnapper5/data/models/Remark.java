/*
 * Keeps a remark attached to a Check in Realm, along with the helpers that save and delete
 * remarks. jsonToRealm creates or updates the remark with the JSON id inside a transaction and
 * makes sure it appears only once in the check's remark list. removeAllRemarksFromCheck deletes
 * the remarks of one check, and clearObjects deletes all remarks in the realm.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@RealmClass
public class Remark implements RealmModel {

    @PrimaryKey
    private int id;
    private int position;
    private String name;

    private Check check;

    public Remark() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Check getCheck() {
        return check;
    }

    public void setCheck(Check check) {
        this.check = check;
    }

    /**
     * The id is read before any lookup, so JSON without an id throws JSONException.
     * executeTransaction starts its own transaction, so a passed-in realm must not already be in
     * one. When realm is null, the default instance is opened here and closed afterwards.
     */
    public static Remark jsonToRealm(final JSONObject json, Realm realm, final Check check) throws JSONException {
        final int id = json.getInt("id");
        final boolean ownRealm = realm == null;
        if (ownRealm) {
            realm = Realm.getDefaultInstance();
        }
        Remark o = realm.where(Remark.class).equalTo("id", id).findFirst();

        if (o == null) {
            o = new Remark();
            if (json.has("id") && !json.isNull("id")) {
                o.setId(json.getInt("id"));
            }
        }
        final Remark o2 = o;
        // A one-slot array lets the anonymous transaction hand its managed result back, since it
        // cannot assign to a local variable.
        final Remark[] r = new Remark[1];
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    if (json.has("position") && !json.isNull("position")) {
                        o2.setPosition(json.getInt("position"));
                    }
                    if (json.has("name") && !json.isNull("name")) {
                        o2.setName(json.getString("name"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                o2.setCheck(check);
                // Stores a new row or overwrites the one with this id; the managed copy is what
                // gets linked into the check's list.
                r[0] = realm.copyToRealmOrUpdate(o2);

                // add this remark to check list
                Remark rem = check.getRemarks().where().equalTo("id", r[0].getId()).findFirst();
                if (rem == null) {
                    check.getRemarks().add(r[0]);
                }
            }
        });
        if (ownRealm) {
            realm.close();
        }

        return r[0];
    }

    /**
     * Deletes the remark objects themselves from the default realm, not just their links, so they
     * disappear wherever else they are referenced. Nothing is deleted when the check's list is
     * null or empty, but the transaction is still opened and committed.
     */
    public static void removeAllRemarksFromCheck(Check check) {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();

        if (!CommonExtensionsKt.isNullOrEmpty(check.getRemarks())) {
            check.getRemarks().deleteAllFromRealm();
            Timber.i("clearing %s from %s", "remarks", "Check");

        }
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Removes every Remark in the default realm in a single transaction.
     */
    public static void clearObjects() {
        Timber.i("Clearing all %s", "remarks");
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        realm.delete(Remark.class);
        realm.commitTransaction();
        realm.close();
    }

}
