/*
 * Represents an area of a site as a Realm object with an integer primary key, site id, name,
 * position, two timestamps and a link to its Site. The public getters and setters go through the
 * realmGet$ and realmSet$ methods, which use plain fields here and which a Realm proxy subclass
 * overrides to reach the database. jsonToRealm upserts an Area from a server JSON object, links it
 * to the given Site and adds it to that site's area list when it is not already there. A caller
 * either passes a Realm that is already inside a write transaction, or passes null so the method
 * opens, commits and closes its own.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.AreaRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class Area implements RealmModel, AreaRealmProxyInterface {

    @PrimaryKey
    private int id;

    private int siteId;

    private String name;

    private int position;

    private Date createdAt;

    private Date updatedAt;

    private Site site;



    public Area() {
        // Only Realm-generated proxy subclasses pass this check; for them the object context is
        // injected so their accessors can reach the database.
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    // Getter methods
    public int getId() { return realmGet$id(); }
    public int getSiteId() { return realmGet$siteId(); }
    public int getPosition() { return realmGet$position(); }
    public String getName() { return realmGet$name(); }
    public Date getCreatedAt() { return realmGet$createdAt(); }
    public Date getUpdatedAt() { return realmGet$updatedAt(); }
    public Site getSite() { return realmGet$site(); }

    // Setter methods
    public void setId(int id) { realmSet$id(id); }
    public void setSiteId(int siteId) { realmSet$siteId(siteId); }
    public void setPosition(int position) { realmSet$position(position); }
    public void setName(String name) { realmSet$name(name); }
    public void setCreatedAt(Date createdAt) { realmSet$createdAt(createdAt); }
    public void setUpdatedAt(Date updatedAt) { realmSet$updatedAt(updatedAt); }
    public void setSite(Site site) { realmSet$site(site); }

    public static Area jsonToRealm(final JSONObject json, Realm realmIn, final Site site) throws JSONException {

        boolean createdRealm = false;
        Realm realm = realmIn;
        // With no Realm given, the method owns one: it opens the default instance and starts a
        // transaction here, then commits and closes it at the end.
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            createdRealm = true;
        }

        // The id is read without a has or isNull guard, so a missing or non-numeric id throws
        // JSONException out of the method, unlike the guarded field reads below.
        Area obj = realm.where(Area.class).equalTo("id", json.getInt("id")).findFirst();
        if (obj == null) {
            obj = new Area();
            if (json.has("id") && !json.isNull("id")) { obj.setId(json.getInt("id")); }
        }


        // A JSONException on any field is logged and swallowed, so the fields read before it keep
        // their new values and the object is still saved.
        try {
            if (json.has("site_id") && !json.isNull("site_id")) { obj.setSiteId(json.getInt("site_id")); }
            if (json.has("position") && !json.isNull("position")) { obj.setPosition(json.getInt("position")); }
            if (json.has("name") && !json.isNull("name")) { obj.setName(json.getString("name")); }

            SimpleDateFormat sdf = AppConstants.getServerDateFormat();
            // A date that does not match the server format is logged and the stored value is left
            // as it was.
            if (json.has("created_at") && !json.isNull("created_at")) {
                try {
                    obj.setCreatedAt(sdf.parse(json.getString("created_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (json.has("updated_at") && !json.isNull("updated_at")) {
                try {
                    obj.setUpdatedAt(sdf.parse(json.getString("updated_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) { e.printStackTrace(); }

        obj.setSite(site);
        // copyToRealmOrUpdate returns the managed copy, so obj is reassigned and the list check
        // and the return value refer to the stored object.
        obj = realm.copyToRealmOrUpdate(obj);


        // Looks this id up in the site's area list so that importing the same area twice does not
        // add a second entry; site must be non-null here.
        RealmQuery<Area> query = site.getAreasR().where().equalTo("id",obj.getId());
        if(query.findFirst()==null){
            site.getAreasR().add(obj);
        }

        // Commits and closes only a Realm this method opened; a Realm passed in stays open and in
        // its caller's transaction.
        if (createdRealm) {
            realm.commitTransaction();
            realm.close();
        }

        return obj;
    }

    /**
     * Plain-field accessors; a Realm proxy subclass overrides them to read and write the database
     * instead.
     */
    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$id() {
        return id;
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
    public Site realmGet$site() {
        return site;
    }

    @Override
    public int realmGet$siteId() {
        return siteId;
    }

    @Override
    public Date realmGet$updatedAt() {
        return updatedAt;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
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
    public void realmSet$site(Site site) {
        this.site = site;
    }

    @Override
    public void realmSet$siteId(int siteId) {
        this.siteId = siteId;
    }

    @Override
    public void realmSet$updatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

}
