/*
 * Represents a category as a Realm object keyed by uuid, with a server category id, name, position
 * and an uploaded flag. jsonToRealm upserts one category from a server JSON object in its own
 * transaction and marks it uploaded, and clearObjects deletes every category whose uuid is not in
 * a given list. Both methods close the Realm in a finally block, including a Realm passed in by
 * the caller, so a caller cannot use its instance after either call. NameComparator and
 * PositionComparator order categories by name or by position.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.CategoryRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.Comparator;

import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Category implements RealmModel, CategoryRealmProxyInterface {

    /**
     * Server-side id, kept apart from the uuid primary key.
     */
    private int categoryId;

    private int position;

    private String name;

    @PrimaryKey
    private String uuid;


    /**
     * Set to true whenever a category is imported from JSON.
     */
    private boolean uploaded;


    public Category() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Getter methods
    public int getCategoryId() { return realmGet$categoryId(); }
    public int getPosition() { return realmGet$position(); }
    public String getName() { return realmGet$name(); }
    public String getUuid() { return realmGet$uuid(); }

    // Setter methods
    public void setCategoryId(int categoryId) { realmSet$categoryId(categoryId); }
    public void setPosition(int position) { realmSet$position(position); }
    public void setName(String name) { realmSet$name(name); }
    public void setUuid(String uuid) { realmSet$uuid(uuid); }
    public void setUploaded(boolean uploaded) { realmSet$uploaded(uploaded); }


    /**
     * Endpoint path for category sync, taken from AppConstants.
     */
    public static String getSyncPath() {
        return AppConstants.getApiCategoryIndex();
    }

    /**
     * Reports that category sync is not paginated; returns false in every case.
     */
    public static boolean hasPaginatedSync() {
        return false;
    }

    public static Category jsonToRealm(final JSONObject json, Realm realmIn) throws JSONException {
        Timber.d("fatal -> category jsonToRealm: " + json);

        Realm realm = realmIn;
        if (realmIn == null) {
            realm = Realm.getDefaultInstance();
        }

        try {
        // The uuid is read without a guard, so a missing uuid throws JSONException before any
        // write; the finally block still closes the Realm.
        Category cat = realm.where(Category.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (cat == null) {
            cat = new Category();
            // categoryId is set only on a new category; an existing one keeps the id it already
            // has.
            if (json.has("category_id") && !json.isNull("category_id")) { cat.setCategoryId(json.getInt("category_id")); }
        }

        // A one-element array lets the anonymous transaction hand the managed copy back, since
        // locals it captures must be effectively final.
        Category[] managedCategory = new Category[1];
        Category finalCat = cat;
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                try {
                    if (json.has("position") && !json.isNull("position")) { finalCat.setPosition(json.getInt("position")); }
                    // The uuid is set only on an unmanaged object, because Realm does not allow
                    // the primary key of a managed object to change.
                    if (!RealmObject.isManaged(finalCat) && json.has("uuid") && !json.isNull("uuid")) { finalCat.setUuid(json.getString("uuid")); }
                    if (json.has("name") && !json.isNull("name")) { finalCat.setName(json.getString("name")); }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                finalCat.setUploaded(true);
                managedCategory[0] = realm.copyToRealmOrUpdate(finalCat);
            }
        });


        return managedCategory[0];
        } finally {
            realm.close();
        }
    }

    /**
     * For example, ids ["a", "b"] deletes every category whose uuid is anything other than "a" or
     * "b".
     */
    public static void clearObjects(ArrayList<String> ids, Realm realmIn) {
        Realm realm = realmIn;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        try {
            // The query is built outside the transaction and only run inside it, where the
            // deletion is allowed.
            RealmQuery<Category> query = realm.where(Category.class).not().in("uuid", ids.toArray(new String[ids.size()]));

            realm.executeTransaction(new Realm.Transaction() {
                @Override
                public void execute(Realm realm) {
                    query.findAll().deleteAllFromRealm();
                }
            });
        } finally {
            realm.close();
        }
    }

    /**
     * Plain-field accessors; a Realm proxy subclass overrides them to read and write the database
     * instead.
     */
    @Override
    public int realmGet$categoryId() {
        return categoryId;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$position() {
        return position;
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
    public void realmSet$categoryId(int categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$position(int position) {
        this.position = position;
    }

    @Override
    public void realmSet$uploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    public static class NameComparator implements Comparator<Category> {
        @Override
        public int compare(Category o1, Category o2) {
            // String.compareTo is case-sensitive, so "Zinc" sorts before "apple"; a null name
            // throws NullPointerException.
            return o1.getName().compareTo(o2.getName());
        }
    }

    public static class PositionComparator implements Comparator<Category> {
        @Override
        public int compare(Category o1, Category o2) {
            // Compares the values directly instead of subtracting them, so extreme positions
            // cannot overflow; positions 2 and 5 give -1.
            if(o1.getPosition() == o2.getPosition())
                return 0;
            return o1.getPosition() > o2.getPosition() ? 1 : -1;
        }
    }

}
