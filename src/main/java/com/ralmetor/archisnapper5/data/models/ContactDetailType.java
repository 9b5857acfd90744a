/*
 * Stores a contact detail type as a Realm object and loads it from server JSON one object at a
 * time. jsonToRealm upserts one record by uuid inside its own transaction. When no Realm is
 * passed, it opens and closes one and returns a detached copy. clearObjects deletes stored types
 * whose uuid is missing from a given list. Unlike ContactDetail, there is no shared buffer, and
 * hasPaginatedSync returns false.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.ContactDetailTypeRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each public accessor goes through a realmGet$/realmSet$ method so a Realm proxy subclass can
 * store the values.
 */
public class ContactDetailType implements RealmModel, ContactDetailTypeRealmProxyInterface {

    private int contactDetailTypeId;
    private int relevance;
    @PrimaryKey
    private String uuid;
    private String name;
    private Date updatedAt;

    public ContactDetailType() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getContactDetailTypeId() {
        return realmGet$contactDetailTypeId();
    }

    public void setContactDetailTypeId(int contactDetailTypeId) {
        realmSet$contactDetailTypeId(contactDetailTypeId);
    }

    public int getRelevance() {
        return realmGet$relevance();
    }

    public void setRelevance(int relevance) {
        realmSet$relevance(relevance);
    }

    public String getUuid() {
        return realmGet$uuid();
    }

    public void setUuid(String uuid) {
        realmSet$uuid(uuid);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public Date getUpdatedAt() {
        return realmGet$updatedAt();
    }

    public void setUpdatedAt(Date updatedAt) {
        realmSet$updatedAt(updatedAt);
    }

    public static String getSyncPath() {
        return AppConstants.getApiContactDetailTypeIndex();
    }

    public static boolean hasPaginatedSync() {
        return false;
    }

    /**
     * Returns the stored object managed by the given Realm, or a detached copy when the Realm was
     * opened here.
     */
    public static ContactDetailType jsonToRealm(final JSONObject jsonObject, Realm realm) throws JSONException {

        // The uuid is read before any Realm is opened here, so a missing key leaves nothing open.
        String uuid = jsonObject.getString("uuid");
        // Tracks ownership, so only a Realm opened in this method is closed by it.
        boolean openedHere = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            openedHere = true;
        }

        ContactDetailType contactDetailType = realm.where(ContactDetailType.class)
                .equalTo("uuid", uuid)
                .findFirst();

        if (contactDetailType == null) {
            contactDetailType = new ContactDetailType();
            if (jsonObject.has("uuid") && !jsonObject.isNull("uuid")) {
                contactDetailType.setUuid(jsonObject.getString("uuid"));
            }
        }

        // A one-element array lets the anonymous transaction hand its result back, since Java does
        // not let it assign a local variable.
        ContactDetailType[] contactDetailTypeArray = new ContactDetailType[1];
        ContactDetailType finalContactDetailType = contactDetailType;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                // The setters run inside the transaction because an object found by the query is
                // managed and can only be changed in a write.
                try {

                    if (jsonObject.has("contact_detail_type_id") && !jsonObject.isNull("contact_detail_type_id")) {
                        finalContactDetailType.setContactDetailTypeId(jsonObject.getInt("contact_detail_type_id"));
                    }

                    if (jsonObject.has("relevance") && !jsonObject.isNull("relevance")) {
                        finalContactDetailType.setRelevance(jsonObject.getInt("relevance"));
                    }

                    if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                        finalContactDetailType.setName(jsonObject.getString("name"));
                    }

                    SimpleDateFormat simpleDateFormat = AppConstants.getServerDateFormat();

                    if (jsonObject.has("updated_at") && !jsonObject.isNull("updated_at")) {
                        // A bad date is caught here alone, so the other fields are still saved.
                        try {
                            finalContactDetailType.setUpdatedAt(simpleDateFormat.parse(jsonObject.getString("updated_at")));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                    }
                } catch (JSONException e) {
                    // A JSONException stops reading fields, but the object is still upserted below
                    // with whatever was set.
                    e.printStackTrace();
                }

                // copyToRealmOrUpdate matches on the uuid primary key, inserting a new row or
                // updating the existing one.
                contactDetailTypeArray[0] = realm.copyToRealmOrUpdate(finalContactDetailType);
            }
        });
        if (openedHere) {
            // A detached copy stays readable after the Realm opened here is closed.
            contactDetailTypeArray[0] = realm.copyFromRealm(contactDetailTypeArray[0]);
            realm.close();
        }

        return contactDetailTypeArray[0];
    }

    // Deletes every contact detail type whose uuid is not in the given list
    public static void clearObjects(ArrayList<String> uuidList, Realm realm) {
        boolean openedHere = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            openedHere = true;
        }
        // Each notEqualTo is joined with AND, so the query matches objects whose uuid differs from
        // every listed uuid. An empty list adds no condition, and every type is deleted.
        final RealmQuery<ContactDetailType> realmQuery = realm.where(ContactDetailType.class);
        for (String uuid : uuidList) {
            realmQuery.notEqualTo("uuid", uuid);
        }
        // The query is built before the transaction and only runs inside it.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                realmQuery.findAll().deleteAllFromRealm();
            }
        });
        if (openedHere) {
            realm.close();
        }
    }

    @Override
    public int realmGet$contactDetailTypeId() {
        return contactDetailTypeId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$relevance() {
        return relevance;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public String realmGet$uuid() {
        return uuid;
    }

    @Override
    public void realmSet$contactDetailTypeId(int contactDetailTypeId) {
        this.contactDetailTypeId = contactDetailTypeId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$relevance(int relevance) {
        this.relevance = relevance;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

}
