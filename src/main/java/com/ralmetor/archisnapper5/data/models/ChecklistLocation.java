/*
 * Records a marker placed on a document page for one checklist item, stored in Realm under a
 * string uuid. jsonToRealm maps a server JSON object onto a new or existing location, shifting the
 * page number down by one and parsing timestamps. It also marks the location uploaded and links it
 * into the checklist item's location list, and toJSON reverses the page shift for upload. The
 * clone methods copy an item's locations onto another item with fresh uuids and uploaded cleared.
 * Unlike Check and Checklist, jsonToRealm can run inside a caller's open transaction instead of
 * opening its own.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.ChecklistLocationRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.math.BigDecimal;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class ChecklistLocation implements RealmModel, ChecklistLocationRealmProxyInterface {

    /**
     * Primary key; jsonToRealm matches existing rows by it, and the clone methods replace it with
     * a random UUID so copies never collide with the donor.
     */
    @PrimaryKey
    private String uuid;
    private Date createdAt;
    private Date updatedAt;
    /**
     * True for locations read from the server; clones start false.
     */
    private boolean uploaded;
    /**
     * toJSON treats a value of zero or less as no document and then sends page 0.
     */
    private int docId;
    /**
     * Stored one lower than the server's page number; jsonToRealm subtracts the one and toJSON
     * adds it back.
     */
    private int markerPage;
    private float markerX;
    private float markerY;
    private ChecklistItem checklistItem;

    public ChecklistLocation() {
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

    public int getDocId() {
        return realmGet$docId();
    }

    public void setDocId(int docId) {
        realmSet$docId(docId);
    }

    public int getMarkerPage() {
        return realmGet$markerPage();
    }

    public void setMarkerPage(int markerPage) {
        realmSet$markerPage(markerPage);
    }

    public float getMarkerX() {
        return realmGet$markerX();
    }

    public void setMarkerX(float markerX) {
        realmSet$markerX(markerX);
    }

    public float getMarkerY() {
        return realmGet$markerY();
    }

    public void setMarkerY(float markerY) {
        realmSet$markerY(markerY);
    }

    public ChecklistItem getChecklistItem() {
        return realmGet$checklistItem();
    }

    public void setChecklistItem(ChecklistItem checklistItem) {
        realmSet$checklistItem(checklistItem);
    }



    /**
     * With a caller-supplied realm the caller must already hold a transaction and keeps ownership
     * of the realm. With null, the default realm is opened and a transaction begun, then committed
     * on success. An exception leaves that transaction open, so finally cancels it, and the realm
     * is closed either way.
     */
    public static ChecklistLocation jsonToRealm(final JSONObject data, Realm inputRealm, Site site, Visit report, final ChecklistItem checklistItem) throws JSONException{
        boolean closeRealm = false;
        Realm realm = inputRealm;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            closeRealm = true;
        }

        try {
        ChecklistLocation location = realm.where(ChecklistLocation.class).equalTo("uuid", data.getString("uuid")).findFirst();
        if (location == null) {
            location = new ChecklistLocation();
            if (data.has("uuid") && !data.isNull("uuid"))
                location.setUuid(data.getString("uuid"));
        }

        // A JSONException from any of these optional fields skips the remaining ones instead of
        // aborting the import, while a ParseException skips only its own date.
        try {
            if (data.has("doc_id") && !data.isNull("doc_id"))
                location.setDocId(data.getInt("doc_id"));
            if (data.has("marker_page") && !data.isNull("marker_page")) {
                // Example: a server marker_page of 3 is stored as 2, and toJSON sends 3 again.
                location.setMarkerPage(data.getInt("marker_page") - 1);
            }
            if (data.has("marker_x") && !data.isNull("marker_x"))
                location.setMarkerX(BigDecimal.valueOf(data.getDouble("marker_x")).floatValue());
            if (data.has("marker_y") && !data.isNull("marker_y"))
                location.setMarkerY(BigDecimal.valueOf(data.getDouble("marker_y")).floatValue());
            SimpleDateFormat dateFormatter = AppConstants.getServerDateFormat();
            if (data.has("created_at") && !data.isNull("created_at")) {
                try {
                    location.setCreatedAt(dateFormatter.parse(data.getString("created_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            if (data.has("updated_at") && !data.isNull("updated_at")) {
                try {
                    location.setUpdatedAt(dateFormatter.parse(data.getString("updated_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        location.setUploaded(true);
        // The item link is set on every import, overriding any earlier owner of an existing
        // location.
        location.setChecklistItem(checklistItem);
        // From here the managed copy is used, so the item's list receives the stored object rather
        // than the unmanaged input.
        final ChecklistLocation mLocation = realm.copyToRealmOrUpdate(location);
        // remove any stale entries with the same uuid before adding the updated location
            RealmResults<ChecklistLocation> staleChecklistLocations = checklistItem.getChecklistLocations().where().equalTo("uuid", mLocation.getUuid()).findAll();
            checklistItem.getChecklistLocations().removeAll(staleChecklistLocations);

        // After the removal above, the item's list holds exactly one entry for this uuid.
        checklistItem.getChecklistLocations().add(mLocation);

        // Commits only the transaction this method opened; a caller's transaction is left for the
        // caller to commit.
        if (closeRealm){
            realm.commitTransaction();
        }
        return mLocation;
        } finally {
            if (closeRealm) {
                // A transaction is still open here only when an exception skipped the commit, and
                // cancelling it discards the partial writes before closing.
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    /**
     * Builds the upload payload; a JSONException from put is printed, and the partly filled object
     * is still returned.
     */
    public JSONObject toJSON() {
        JSONObject json_data = new JSONObject();
        try {
            json_data.put("uuid", getUuid());
            json_data.put("doc_id", getDocId());
            // Example: stored page 2 with doc_id 5 goes out as 3, and any page with doc_id 0 goes
            // out as 0.
            if (getDocId() > 0){
            json_data.put("marker_page", getMarkerPage() + 1);
            }else{
                json_data.put("marker_page", 0);
            }
            json_data.put("marker_x", getMarkerX());
            json_data.put("marker_y", getMarkerY());

            SimpleDateFormat dateFormatter  = AppConstants.getServerDateFormat();
            // Missing dates are left out of the payload rather than sent as null.
            if(getCreatedAt() != null ){
                json_data.put("created_at", dateFormatter.format(getCreatedAt()));
            }
            if(getUpdatedAt() != null ){
                json_data.put("updated_at", dateFormatter.format(getUpdatedAt()));
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json_data;
    }

    /**
     * Returns null and writes nothing when either object is null; otherwise copyToRealm needs an
     * open transaction on realm.
     */
    public static ChecklistLocation cloneCheckListLocation(Realm realm, ChecklistItem targetChecklistItem, ChecklistLocation donorLocation){
        if (donorLocation != null && targetChecklistItem != null){
            // copyFromRealm detaches the donor's data, so changing the uuid and item below leaves
            // the donor row unchanged.
            ChecklistLocation location = realm.copyFromRealm(donorLocation);
            location.setUuid(UUID.randomUUID().toString());
            location.setChecklistItem(targetChecklistItem);
            location.setUploaded(false);
            // Because the uuid is new, plain copyToRealm inserts a separate row.
            return realm.copyToRealm(location);
        }
        return null;
    }

    /**
     * A null argument or a null donor list leaves the target untouched; otherwise the target's
     * list is replaced by the clones, not appended to.
     */
    public static void cloneCheckListItemLocations(Realm realm, ChecklistItem donorChecklistitem, ChecklistItem targetChecklistItem){
        if (realm != null && donorChecklistitem != null && targetChecklistItem != null && donorChecklistitem.getChecklistLocations() != null){
            RealmList<ChecklistLocation> locations = new RealmList<>();
            Iterator<ChecklistLocation> iterator = donorChecklistitem.getChecklistLocations().iterator();
            while (iterator.hasNext()){
                ChecklistLocation location = iterator.next();
                // Each clone points at the target item and starts as not uploaded, and the list
                // order follows the donor's.
                locations.add(ChecklistLocation.cloneCheckListLocation(realm, targetChecklistItem, location));
            }
            targetChecklistItem.setChecklistLocations(locations);
        }

    }

    @Override
    public ChecklistItem realmGet$checklistItem() {
        return checklistItem;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public int realmGet$docId() {
        return docId;
    }

    @Override
    public int realmGet$markerPage() {
        return markerPage;
    }

    @Override
    public float realmGet$markerX() {
        return markerX;
    }

    @Override
    public float realmGet$markerY() {
        return markerY;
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
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$docId(int docId) {
        this.docId = docId;
    }

    @Override
    public void realmSet$markerPage(int markerPage) {
        this.markerPage = markerPage;
    }

    @Override
    public void realmSet$markerX(float markerX) {
        this.markerX = markerX;
    }

    @Override
    public void realmSet$markerY(float markerY) {
        this.markerY = markerY;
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
