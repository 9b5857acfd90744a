/*
 * Stores one checklist item of a Visit as a Realm object, together with its lists of responsibles,
 * notes, pictures and extra locations, and moves it between server JSON and the local database.
 * jsonToRealm finds or creates the item by uuid, copies the payload fields, saves it, then brings
 * each child list in line with the payload by upserting the listed children and deleting stored
 * ones that are absent. toJSON builds the upload payload, cloneChecklistItem builds a copy with
 * fresh uuids (including picture files on disk), and markAsUpdated and hasUnsavedChanges track the
 * uploaded flags. The realmGet$/realmSet$ methods at the end implement the proxy interface as
 * plain field reads and writes. Every Realm write here must run inside a write transaction: the
 * caller's own, or the one jsonToRealm opens when it is given no Realm.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralmetor.archisnapper5.App;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.utils.CameraUtils;

import io.realm.ChecklistItemRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.nio.channels.FileChannel;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Jackson skips JSON properties that have no matching field here instead of failing, so extra
 * server keys do no harm when this class is deserialized with Jackson.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ChecklistItem implements RealmModel, ChecklistItemRealmProxyInterface {
    /**
     * These constants name possible status strings; jsonToRealm stores whatever status string the
     * payload carries and does not check it against them.
     */
    public static final String OK = "ok";
    public static final String NOT_OK = "not_ok";
    public static final String UNDEFINED = "undefined";
    /**
     * Returned by fixCategoryPosition when no Category with the given name is stored; jsonToRealm
     * then falls back to the payload's category_position.
     */
    public static final int ERROR_CATEGORY = -1;

    /**
     * Boxed so that it can hold null; getIdFromServer turns null into 0, and the constructor
     * starts it at 0. The picture clean-up in jsonToRealm deletes server pictures only for items
     * whose value is not 0.
     */
    @JsonProperty("id")
    private Long idFromServer;

    /**
     * Order of the item inside its visit; updateSection and updateCategoryAndPosition move the
     * item to the end by setting it one above the largest position among the visit's other items.
     */
    private int position;
    /**
     * Sent as JSON null when it is 0 or less; jsonToRealm sets it to 0 when the payload has no
     * check_id.
     */
    private int checkId;
    private int uniqueIndex;
    /**
     * Copied from the locally stored Category with the same name when one exists, otherwise from
     * the payload.
     */
    private int categoryPosition;
    /**
     * A value above 0 means the item has a marker on a document (see hasLocationOnPDF);
     * jsonToRealm resets it to 0 when either marker coordinate is missing.
     */
    private int docId;
    /**
     * Zero-based in this object but one-based in JSON: jsonToRealm subtracts 1 and toJSON adds 1
     * back.
     */
    private int markerPage;
    private int areaId;
    private float markerX;
    private float markerY;

    /**
     * Neither this field nor characterForIndex is covered by the realmGet$/realmSet$ accessors,
     * toJSON or toString.
     */
    private boolean deleted;

    /**
     * The primary key, and the only thing equals and hashCode compare, so it must be set before an
     * item is compared or hashed.
     */
    @PrimaryKey
    private String uuid;
    private String name;
    /**
     * May be null: jsonToRealm stores null when the payload has no status.
     */
    private String status;
    private String categoryName;
    private String areaName;
    private String firstSeenLabel;
    private String externalId;
    /**
     * Set true by jsonToRealm after a server import and false by markAsUpdated after a local edit;
     * hasUnsavedChanges reads it first.
     */
    private boolean uploaded;
    /**
     * Sent as changed_order in toJSON and reset to false on every import.
     */
    private boolean changedOrder;

    private Date date;
    private Date updatedAt;

    private Visit visit;

    private RealmList<Responsible> responsibles;
    private RealmList<ChecklistNote> checklistNotes;
    private RealmList<ChecklistPicture> checklistPictures;
    private RealmList<ChecklistLocation> checklistLocations;

    private String characterForIndex;

    /**
     * Produces one entry per picture, in list order, preferring the local image path and falling
     * back to the server url when the path is null or empty. The entry can still be null when both
     * are missing. Expects checklistPictures to be non-null, because it iterates the list
     * directly.
     */
    public List<String> getCheckListPicturesUrl() {
        List<String> checklistPictureUrlList = new ArrayList<>();

        for(ChecklistPicture checklistPicture : checklistPictures) {
            String imagePath = checklistPicture.getImagePath();
            if(imagePath == null || imagePath.isEmpty()) {
                imagePath = checklistPicture.getUrl();
            }
            checklistPictureUrlList.add(imagePath);
        }
        return checklistPictureUrlList;

    }

    /**
     * Starting at 0 instead of null keeps getIdFromServer and the idFromServer check in the
     * picture clean-up consistent for new items, including copies made by cloneChecklistItem.
     */
    public ChecklistItem() {
        idFromServer = 0L;
    }

    public long getIdFromServer() {
        // A missing server id reads as 0, so callers never have to unbox a null Long.
        if(idFromServer == null) return 0;
        return idFromServer;
    }

    public void setIdFromServer(long idFromServer) {
        this.idFromServer = idFromServer;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public String getCharacterForIndex() {
        return characterForIndex;
    }

    public void setCharacterForIndex(String characterForIndex) {
        this.characterForIndex = characterForIndex;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getCheckId() {
        return checkId;
    }

    public void setCheckId(int checkId) {
        this.checkId = checkId;
    }

    public int getUniqueIndex() {
        return uniqueIndex;
    }

    public void setUniqueIndex(int uniqueIndex) {
        this.uniqueIndex = uniqueIndex;
    }

    public int getCategoryPosition() {
        return categoryPosition;
    }

    public void setCategoryPosition(int categoryPosition) {
        this.categoryPosition = categoryPosition;
    }

    public int getDocId() {
        return docId;
    }

    public void setDocId(int docId) {
        this.docId = docId;
    }

    public int getMarkerPage() {
        return markerPage;
    }

    public void setMarkerPage(int markerPage) {
        this.markerPage = markerPage;
    }

    public float getMarkerX() {
        return markerX;
    }

    public void setMarkerX(float markerX) {
        this.markerX = markerX;
    }

    public float getMarkerY() {
        return markerY;
    }

    public void setMarkerY(float markerY) {
        this.markerY = markerY;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public int getAreaId() {
        return areaId;
    }

    public void setAreaId(int areaId) {
        this.areaId = areaId;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public String getFirstSeenLabel() {
        return firstSeenLabel;
    }

    public void setFirstSeenLabel(String firstSeenLabel) {
        this.firstSeenLabel = firstSeenLabel;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isChangedOrder() {
        return changedOrder;
    }

    public void setChangedOrder(boolean changedOrder) {
        this.changedOrder = changedOrder;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Visit getVisit() {
        return visit;
    }

    public void setVisit(Visit visit) {
        this.visit = visit;
    }

    public RealmList<Responsible> getResponsibles() {
        return responsibles;
    }

    public void setResponsibles(RealmList<Responsible> responsibles) {
        this.responsibles = responsibles;
    }

    public RealmList<ChecklistNote> getChecklistNotes() {
        return checklistNotes;
    }

    public void setChecklistNotes(RealmList<ChecklistNote> checklistNotes) {
        this.checklistNotes = checklistNotes;
    }

    public RealmList<ChecklistPicture> getChecklistPictures() {
        return checklistPictures;
    }

    public void setChecklistPictures(RealmList<ChecklistPicture> checklistPictures) {
        this.checklistPictures = checklistPictures;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public RealmList<ChecklistLocation> getChecklistLocations() {
        return checklistLocations;
    }

    public void setChecklistLocations(RealmList<ChecklistLocation> checklistLocations) {
        this.checklistLocations = checklistLocations;
    }

    /**
     * Upserts one item from a server payload and returns the managed instance. If realm is null it
     * opens the default instance and its own transaction, commits it on success and always closes
     * it; a caller-supplied realm must already be in a write transaction and is never committed or
     * closed here. The payload must contain uuid, and visit must be non-null, because both are
     * used without checks further down.
     */
    public static ChecklistItem jsonToRealm(JSONObject json, Realm realm, Site site, Visit visit) throws JSONException {
        // Records whether this call owns the transaction, so that only that transaction is
        // committed, cancelled or closed below.
        boolean createdLocalTransaction = false;
        if(realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            createdLocalTransaction = true;
        }

        try {
        // Try to find ChecklistItem with the same UUID
        ChecklistItem checklistItem = realm.where(ChecklistItem.class).equalTo("uuid", json.getString("uuid")).findFirst();

        // The uuid lookup just above sits outside the inner try, so a payload without uuid throws
        // JSONException out of the method instead of being logged. Without a stored match, a new
        // unmanaged item is built here and becomes managed only at copyToRealmOrUpdate below.
        if(checklistItem == null) {
            checklistItem = new ChecklistItem();
            if(json.has("uuid") && !json.isNull("uuid"))
                checklistItem.setUuid(json.getString("uuid"));
        }

        // A JSONException from any field below is printed and the remaining fields are skipped.
        // The item is still saved with whatever was set before the failure.
        try {
            if(json.has("position") && !json.isNull("position"))
                checklistItem.setPosition(json.getInt("position"));

            // Unlike most int fields, which keep their previous value when the key is missing,
            // check_id is reset to 0.
            if(json.has("check_id") && !json.isNull("check_id"))
                checklistItem.setCheckId(json.getInt("check_id"));
            else
                checklistItem.setCheckId(0);

            if(json.has("unique_index") && !json.isNull("unique_index"))
                checklistItem.setUniqueIndex(json.getInt("unique_index"));

            if(json.has("category_name") && !json.isNull("category_name"))
                checklistItem.setCategoryName(json.getString("category_name"));

            // A locally stored Category wins over the payload. Example: the payload says 3 and a
            // local Category with the same name has position 5, so 5 is stored; with no such
            // Category, 3 is stored. The name used is the category_name just copied, or the item's
            // previous name if the payload had none.
            if(json.has("category_position") && !json.isNull("category_position")) {
                int category_position = json.getInt("category_position");
                // recalculate category position if its category exist yet
                int position = fixCategoryPosition(checklistItem.getCategoryName(), realm);
                if (position != ERROR_CATEGORY) {
                    checklistItem.setCategoryPosition(position);
                } else {
                    checklistItem.setCategoryPosition(category_position);
                }
            }

            if(json.has("doc_id") && !json.isNull("doc_id"))
                checklistItem.setDocId(json.getInt("doc_id"));

            // Converts the payload's one-based page to the zero-based local value: page 1 is
            // stored as 0.
            if(json.has("marker_page") && !json.isNull("marker_page"))
                checklistItem.setMarkerPage(json.getInt("marker_page") - 1);

            // When either coordinate is missing, the item loses its marker entirely. x, y and
            // docId are zeroed, which overrides any doc_id set above, so hasLocationOnPDF turns
            // false. When both are present, the next two statements set them.
            if(json.has("marker_x") && !json.isNull("marker_x") && json.has("marker_y") && !json.isNull("marker_y")) {
                // do nothing
            } else {
                checklistItem.setMarkerX(0);
                checklistItem.setMarkerY(0);
                checklistItem.setDocId(0);
            }

            // Goes through BigDecimal before narrowing the JSON double to float.
            if(json.has("marker_x") && !json.isNull("marker_x"))
                checklistItem.setMarkerX(BigDecimal.valueOf(json.getDouble("marker_x")).floatValue());

            if(json.has("marker_y") && !json.isNull("marker_y"))
                checklistItem.setMarkerY(BigDecimal.valueOf(json.getDouble("marker_y")).floatValue());

            if(json.has("name") && !json.isNull("name"))
                checklistItem.setName(json.getString("name"));

            // Status is cleared when absent, so a status removed on the server is removed locally
            // too.
            if(json.has("status") && !json.isNull("status"))
                checklistItem.setStatus(json.getString("status"));
            else
                checklistItem.setStatus(null);

            if(json.has("area_name") && !json.isNull("area_name"))
                checklistItem.setAreaName(json.getString("area_name"));

            if(json.has("area_id") && !json.isNull("area_id"))
                checklistItem.setAreaId(json.getInt("area_id"));

            if(json.has("first_seen_label") && !json.isNull("first_seen_label"))
                checklistItem.setFirstSeenLabel(json.getString("first_seen_label"));

            // Both date fields are parsed with the same format. On a parse error the exception is
            // printed and the field keeps its previous value.
            SimpleDateFormat sdf = AppConstants.getCIDateFormat();

            if(json.has("date") && !json.isNull("date")) {
                try {
                    checklistItem.setDate(sdf.parse(json.getString("date")));
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }
            } else {
                // An absent date clears the local date, whereas an absent updated_at below leaves
                // the old value in place.
                checklistItem.setDate(null);
            }

            if(json.has("updated_at") && !json.isNull("updated_at")) {
                try {
                    checklistItem.setUpdatedAt(sdf.parse(json.getString("updated_at")));
                } catch (ParseException ex) {
                    ex.printStackTrace();

                }
            }

            // Overwrites the server id only when present; otherwise the existing value (0 for new
            // items) stays.
            if(json.has("id") && !json.isNull("id"))
                checklistItem.setIdFromServer(json.getLong("id"));

            if(json.has("external_id") && !json.isNull("external_id"))
                checklistItem.setExternalId(json.getString("external_id"));

        } catch (JSONException ex) {
            ex.printStackTrace();
        }

        // After an import the item matches the server: it is marked uploaded, its order is marked
        // unchanged, and it is attached to the given visit.
        checklistItem.setUploaded(true);
        checklistItem.setChangedOrder(false);
        checklistItem.setVisit(visit);

        // The returned managed object replaces the local reference, so the children created below
        // link to the stored item, and this is also the object returned.
        checklistItem = realm.copyToRealmOrUpdate(checklistItem);

        // Runs only when the key exists, so an absent list leaves stored responsibles alone, while
        // an empty array deletes all of them. Each listed responsible with a uuid is upserted, and
        // the uuids are collected for the delete query.
        if(json.has("responsibles")) {
            List<String> responsibles_uuids = new ArrayList<>();
            JSONArray responibles_arr = json.getJSONArray("responsibles");
            for(int i = 0, count = responibles_arr.length(); i < count; i++) {
                JSONObject json_responsible = responibles_arr.getJSONObject(i);
                if(json_responsible.has("uuid") && json_responsible.getString("uuid") != null) {
                    responsibles_uuids.add(json_responsible.getString("uuid"));
                    Responsible.jsonToRealm(json_responsible, realm, site, visit, checklistItem);
                }
            }

            // Realm joins these conditions with AND, so the query keeps responsibles whose uuid
            // matches none of the listed ones. Example: listed uuids a and b, stored a, b and c,
            // so only c is deleted. Responsibles are matched through their checklistItemUuid
            // field, not through a link.
            RealmQuery<Responsible> forcedDeleteResponsibles_query = realm.where(Responsible.class);
            for(String responsible_uuid : responsibles_uuids) {
                forcedDeleteResponsibles_query = forcedDeleteResponsibles_query.notEqualTo("uuid", responsible_uuid);
            }
            forcedDeleteResponsibles_query.equalTo("checklistItemUuid", checklistItem.getUuid());
            RealmResults<Responsible> forcedDeleteResponslibles = forcedDeleteResponsibles_query.findAll();
            forcedDeleteResponslibles.deleteAllFromRealm();
        }

        // Same sync as for responsibles: upsert the listed notes, then delete this item's stored
        // notes (matched through the checklistItem link) whose uuid was not listed.
        if(json.has("checklist_notes")) {
            List<String> checklist_notes_uuids = new ArrayList<>();
            JSONArray checklist_notes_arr = json.getJSONArray("checklist_notes");
            for (int i = 0, count = checklist_notes_arr.length(); i < count; i++) {
                JSONObject json_checklist_note = checklist_notes_arr.getJSONObject(i);
                if (json_checklist_note.has("uuid") && json_checklist_note.getString("uuid") != null) {
                    checklist_notes_uuids.add(json_checklist_note.getString("uuid"));
                    ChecklistNote.jsonToRealm(json_checklist_note, realm, site, visit, checklistItem);
                }
            }

            RealmQuery<ChecklistNote> forcedDeleteChecklistNotes_query = realm.where(ChecklistNote.class);
            for (String checklist_notes_uuid : checklist_notes_uuids) {
                forcedDeleteChecklistNotes_query = forcedDeleteChecklistNotes_query.notEqualTo("uuid", checklist_notes_uuid);
            }
            forcedDeleteChecklistNotes_query.equalTo("checklistItem.uuid", checklistItem.getUuid());
            RealmResults<ChecklistNote> forcedDeleteChecklistNotes = forcedDeleteChecklistNotes_query.findAll();
            forcedDeleteChecklistNotes.deleteAllFromRealm();
        }

        // The server sends extra locations under checklist_item_additional_locations, and toJSON
        // writes them back under the same key. Sync follows the same upsert-then-delete pattern.
        if(json.has("checklist_item_additional_locations")) {
            List<String> checklist_locations_uuids = new ArrayList<>();
            JSONArray checklist_locations_arr = json.getJSONArray("checklist_item_additional_locations");
            for (int i = 0, count = checklist_locations_arr.length(); i < count; i++) {
                JSONObject json_checklist_locations = checklist_locations_arr.getJSONObject(i);
                if (json_checklist_locations.has("uuid") && json_checklist_locations.getString("uuid") != null) {
                    checklist_locations_uuids.add(json_checklist_locations.getString("uuid"));
                    ChecklistLocation.jsonToRealm(json_checklist_locations, realm, site, visit, checklistItem);
                }
            }

            RealmQuery<ChecklistLocation> forcedDeleteChecklistLocations_query = realm.where(ChecklistLocation.class);
            for (String checklist_locations_uuid : checklist_locations_uuids) {
                forcedDeleteChecklistLocations_query = forcedDeleteChecklistLocations_query.notEqualTo("uuid", checklist_locations_uuid);
            }
            forcedDeleteChecklistLocations_query.equalTo("checklistItem.uuid", checklistItem.getUuid());
            RealmResults<ChecklistLocation> forcedDeleteChecklistLocations = forcedDeleteChecklistLocations_query.findAll();
            forcedDeleteChecklistLocations.deleteAllFromRealm();
        }

        // Pictures use the same upsert-then-delete pattern, with extra conditions that limit what
        // can be deleted.
        if(json.has("checklist_item_pictures")) {
            List<String> checklist_pictures_uuids = new ArrayList<>();
            JSONArray checklist_pictures_arr = json.getJSONArray("checklist_item_pictures");
            for (int i = 0, count = checklist_pictures_arr.length(); i < count; i++) {
                JSONObject json_checklist_pictures = checklist_pictures_arr.getJSONObject(i);
                if (json_checklist_pictures.has("uuid") && json_checklist_pictures.getString("uuid") != null) {
                    checklist_pictures_uuids.add(json_checklist_pictures.getString("uuid"));
                    ChecklistPicture.jsonToRealm(json_checklist_pictures, realm, site, visit, checklistItem);
                }
            }

            RealmQuery<ChecklistPicture> forcedDeleteChecklistPictures_query = realm.where(ChecklistPicture.class);
            for (String checklist_pictures_uuid : checklist_pictures_uuids) {
                forcedDeleteChecklistPictures_query = forcedDeleteChecklistPictures_query.notEqualTo("uuid", checklist_pictures_uuid);
            }
            forcedDeleteChecklistPictures_query.equalTo("checklistItem.uuid", checklistItem.getUuid());
            // Deletion happens only when this item has a server id other than 0.
            forcedDeleteChecklistPictures_query.notEqualTo("checklistItem.idFromServer", 0);

            // Only pictures that have a server url are candidates, so local pictures without a url
            // are kept.
            forcedDeleteChecklistPictures_query.isNotNull("url");

            // for always editable visits only uploaded pictures are deleted
            if (visit.isAlwaysEditable()) {
                forcedDeleteChecklistPictures_query = forcedDeleteChecklistPictures_query.equalTo("uploaded", true);
            }
            RealmResults<ChecklistPicture> forcedDeleteChecklistPictures = forcedDeleteChecklistPictures_query.findAll();
            forcedDeleteChecklistPictures.deleteAllFromRealm();
        }

        // Adds the item to the visit's list only if no entry with this uuid is already there, so
        // repeated imports do not create duplicates in the list.
        ChecklistItem finalCl = visit.getChecklistItems().where().equalTo("uuid", checklistItem.getUuid()).findFirst();

        if(finalCl == null ) {
            visit.getChecklistItems().add(realm.copyToRealmOrUpdate(checklistItem));
        }

        // Only a transaction opened by this call is committed; a caller-supplied transaction stays
        // open for the caller.
        if(createdLocalTransaction) {
            realm.commitTransaction();
        }

        return checklistItem;
        } finally {
            // Reached on success and on exceptions alike. If an exception happened before the
            // commit, the owned transaction is still open and is cancelled, so nothing from this
            // call is kept. The owned Realm is then closed.
            if(createdLocalTransaction) {
                if(realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }


    /**
     * Looks up the position of the category with the given name.
     * @param currentCategoryName
     * @param realm
     * @return CategoryPosition or ERROR_CATEGORY if the category does not exist
     */
    public static int fixCategoryPosition(String currentCategoryName, Realm realm) {
        // If several Categories share the name, whichever one findFirst returns decides the
        // position.
        Category currentCategory = realm.where(Category.class).equalTo("name", currentCategoryName).findFirst();
        if(currentCategory != null) {
            return currentCategory.getPosition();
        }
        return ERROR_CATEGORY;
    }


    /**
     * Returns an unmanaged copy with a new uuid and the given visit; the caller must still store
     * it. idFromServer stays 0 from the constructor, uploaded and changedOrder stay false, and
     * uniqueIndex and updatedAt are not copied. Linked children are written into realm with
     * copyToRealmOrUpdate as they are created, so realm must be in a write transaction.
     * copyLinkedItems gates all children, the first-seen label, the date and the marker; the date
     * and pictures also depend on user preferences.
     */
    public static ChecklistItem cloneChecklistItem(Realm realm, Visit visit, ChecklistItem checklistItem, Boolean copyLinkedItems, Boolean clonePreviousVisit) {
        ChecklistItem checklistItemCopy = new ChecklistItem();
        checklistItemCopy.setUuid(UUID.randomUUID().toString());
        checklistItemCopy.setName(checklistItem.getName());
        checklistItemCopy.setStatus(checklistItem.getStatus());
        checklistItemCopy.setCategoryName(checklistItem.getCategoryName());
        checklistItemCopy.setCategoryPosition(checklistItem.getCategoryPosition());
        checklistItemCopy.setCheckId(checklistItem.getCheckId());
        checklistItemCopy.setPosition(checklistItem.getPosition());
        checklistItemCopy.setAreaName(checklistItem.getAreaName());
        checklistItemCopy.setAreaId(checklistItem.getAreaId());
        checklistItemCopy.setVisit(visit);
        checklistItemCopy.setExternalId(checklistItem.getExternalId());

        // Each responsible copy gets its own uuid and points at the copy both by uuid and by link.
        if (copyLinkedItems && checklistItem.getResponsibles() != null) {
            checklistItemCopy.setResponsibles(new RealmList<Responsible>());
            for (Responsible responsible : checklistItem.getResponsibles()) {
                Responsible responsibleCopy = new Responsible();
                responsibleCopy.setUuid(UUID.randomUUID().toString());
                responsibleCopy.setContactDetailUuid(responsible.getContactDetailUuid());
                responsibleCopy.setChecklistItemUuid(checklistItemCopy.getUuid());
                responsibleCopy.setChecklistItem(checklistItemCopy);

                checklistItemCopy.getResponsibles().add(realm.copyToRealmOrUpdate(responsibleCopy));
            }
        }

        if (copyLinkedItems && checklistItem.getChecklistNotes() != null) {
            checklistItemCopy.setChecklistNotes(new RealmList<ChecklistNote>());
            for (ChecklistNote checklistNote : checklistItem.getChecklistNotes()) {
                ChecklistNote checklistNoteCopy = new ChecklistNote();
                checklistNoteCopy.setUuid(UUID.randomUUID().toString());
                checklistNoteCopy.setText(checklistNote.getText());

                // The note's original creation time is kept only when cloning from a previous
                // visit; otherwise it is cleared. Its created and updated times are always set to
                // now, and cloned is set to true.
                if (clonePreviousVisit) {
                    checklistNoteCopy.setOriginallyCreatedAt(checklistNote.getOriginallyCreatedAt());
                } else {
                    checklistNoteCopy.setOriginallyCreatedAt(null);
                }
                checklistNoteCopy.setChecklistItem(checklistItemCopy);
                checklistNoteCopy.setUpdatedAt(new Date());
                checklistNoteCopy.setCreatedAt(new Date());
                checklistNoteCopy.setChecklistItem(checklistItemCopy);
                checklistNoteCopy.setCloned(true);

                checklistItemCopy.getChecklistNotes().add(realm.copyToRealmOrUpdate(checklistNoteCopy));
            }
        }

        if (copyLinkedItems) {
            checklistItemCopy.setFirstSeenLabel(checklistItem.getFirstSeenLabel());
        }

        // The date is copied only when it is set and the shouldCloneDate preference allows it.
        if (copyLinkedItems && checklistItem.getDate() != null && ManagerSharedPreferences.shouldCloneDate()) {
            checklistItemCopy.setDate(checklistItem.getDate());
        }

        // The list must exist and the shouldClonePictures preference must allow copying;
        // copyLinkedItems is checked as well in the next statement.
        boolean copyPictures = checklistItem.getChecklistPictures() != null && ManagerSharedPreferences.shouldClonePictures();

        if (copyLinkedItems && copyPictures) {
            checklistItemCopy.setChecklistPictures(new RealmList<ChecklistPicture>());
            for (ChecklistPicture checklistPicture : checklistItem.getChecklistPictures()) {
                // Each picture gets a random file name in the app-private pictures directory, plus
                // a matching name with a _thumb suffix. Both files are created empty first, and a
                // failure to create either one is rethrown unchecked.
                Context appContext = App.getAppContext();
                File cloneDirectory = new ContextWrapper(appContext).getDir("pictures", Context.MODE_PRIVATE);
                String USER_PICTURE_FILENAME = UUID.randomUUID().toString();
                String USER_THUMB_FILENAME = USER_PICTURE_FILENAME + "_thumb";

                File cloneFile = new File(cloneDirectory, USER_PICTURE_FILENAME);
                File cloneThumbFile = new File(cloneDirectory, USER_THUMB_FILENAME);
                if(!cloneFile.exists()) {
                    try {
                        cloneFile.createNewFile();
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                if(!cloneThumbFile.exists()) {
                    try {
                        cloneThumbFile.createNewFile();
                    } catch (IOException ex) {
                        throw new RuntimeException(ex);
                    }
                }

                try {
                    boolean fileCopied = false;
                    boolean thumbCopied = false;

                    // The image is copied only when the source has a path and its file exists;
                    // fileCopied records the result of CameraUtils.copyFile.
                    if (checklistPicture.getImagePath() != null && checklistPicture.getFile() != null && checklistPicture.getFile().exists()) {
                        FileChannel src = new FileInputStream(checklistPicture.getFile()).getChannel();
                        FileChannel dst = new FileOutputStream(cloneFile).getChannel();

                        fileCopied = CameraUtils.copyFile(src, dst);
                    }

                    // The thumbnail is handled the same way, recorded in thumbCopied.
                    if (checklistPicture.getThumbPath() != null && checklistPicture.getThumbnailFile() != null && checklistPicture.getThumbnailFile().exists()) {
                        FileChannel src = new FileInputStream(checklistPicture.getThumbnailFile()).getChannel();
                        FileChannel dst = new FileOutputStream(cloneThumbFile).getChannel();

                        thumbCopied = CameraUtils.copyFile(src, dst);
                    }

                    ChecklistPicture checklistPictureCopy = null;

                    // Only when both the image and the thumbnail were copied does the copy point
                    // at the new local files. Otherwise it is kept as a url-only picture if the
                    // source has a url, and dropped when it has neither.
                    if (fileCopied && thumbCopied) {
                        checklistPictureCopy = new ChecklistPicture();
                        checklistPictureCopy.setImagePath(USER_PICTURE_FILENAME);
                        checklistPictureCopy.setThumbPath(USER_THUMB_FILENAME);
                        checklistPictureCopy.setComment(checklistPicture.getComment());
                        checklistPictureCopy.setUrl(checklistPicture.getUrl());
                    } else {
                        if (checklistPicture.getUrl() != null) {
                            checklistPictureCopy = new ChecklistPicture();
                            checklistPictureCopy.setComment(checklistPicture.getComment());
                            checklistPictureCopy.setUrl(checklistPicture.getUrl());
                        }
                    }

                    // A surviving copy gets a new uuid and keeps the source timestamps. It is
                    // flagged as copied and not uploaded, so hasUnsavedChanges reports it.
                    if (checklistPictureCopy != null) {
                        checklistPictureCopy.setUuid(UUID.randomUUID().toString());
                        checklistPictureCopy.setCreatedAt(checklistPicture.getCreatedAt());
                        checklistPictureCopy.setUpdatedAt(checklistPicture.getUpdatedAt());
                        checklistPictureCopy.setCopied(true);
                        checklistPictureCopy.setUploaded(false);
                        checklistPictureCopy.setChecklistItem(checklistItemCopy);

                        checklistItemCopy.getChecklistPictures().add(realm.copyToRealmOrUpdate(checklistPictureCopy));
                    }
                } catch (IOException ex) {
                    throw new RuntimeException(ex);
                }
            }
        }

        // The marker is copied only when the source has one (docId above 0) and a Document with
        // that id is stored locally; otherwise the copy has docId 0 and no location on a PDF.
        if (copyLinkedItems && checklistItem.getDocId() > 0) {
            Document document = realm.where(Document.class).equalTo("id", checklistItem.getDocId()).findFirst();
            if (document != null) {
                checklistItemCopy.setDocId(checklistItem.getDocId());
                checklistItemCopy.setMarkerPage(checklistItem.getMarkerPage());
                checklistItemCopy.setMarkerX(checklistItem.getMarkerX());
                checklistItemCopy.setMarkerY(checklistItem.getMarkerY());
            }
        }
        return checklistItemCopy;
    }

    /**
     * Builds a prefix of the form site name, underscore, item name, underscore, with each name cut
     * to its first 40 characters; example: site "Tower A" and item "Door" give "Tower A_Door_". A
     * null name appears as the text null, through string concatenation. The visit and a Site with
     * the visit's siteId must exist. The site name is read before the temporary default Realm is
     * closed.
     */
    public String getFilenamePrefix() {
        Realm realm = Realm.getDefaultInstance();
        Site site = realm.where(Site.class).equalTo("siteId", realmGet$visit().getSiteId()).findFirst();
        String siteName = site.getName();
        realm.close();
        String checklistItemName = getName();
        String filenamePrefix = (siteName != null && siteName.length() > 40 ? siteName.substring(0, 40) : siteName) +
                "_" +
                (checklistItemName != null && checklistItemName.length() > 40 ? checklistItemName.substring(0, 40) : checklistItemName) +
                "_";
        return filenamePrefix;
    }

    /**
     * Builds the upload payload. On a JSONException the error is printed and the partly filled
     * object is returned. The four child lists must be non-null, because they are iterated
     * directly.
     */
    public JSONObject toJSON() {
        JSONObject json = new JSONObject();

        try {
            json.put("position", getPosition());

            getCheckId();

            json.put("unique_index", getUniqueIndex());
            json.put("category_position", getCategoryPosition());
            json.put("doc_id", getDocId());

            // The stored zero-based page is sent one-based, so page 0 becomes 1. Items without a
            // document location send 0.
            if(hasLocationOnPDF())
                json.put("marker_page", getMarkerPage() + 1);
            else
                json.put("marker_page", 0);

            json.put("marker_x", getMarkerX());
            json.put("marker_y", getMarkerY());
            json.put("uuid", getUuid());
            json.put("name", getName());
            json.put("status", getStatus());
            json.put("category_name", getCategoryName());
            json.put("area_name", getAreaName());
            // area_id and external_id are sent only when set (area id above 0, external id
            // non-empty); all other plain fields are sent even when null.
            if (realmGet$areaId() > 0) {
                json.put("area_id", getAreaId());
            }
            if (!TextUtils.isEmpty(realmGet$externalId())) {
               json.put("external_id", realmGet$externalId());
            }
            json.put("first_seen_label", getFirstSeenLabel());
            json.put("changed_order", isChangedOrder());

            // A check id of 0 or less is sent as JSON null, the reverse of jsonToRealm, which
            // stores 0 for a missing or null check_id.
            if(getCheckId() > 0) {
                json.put("check_id", getCheckId());
            } else {
                json.put("check_id", JSONObject.NULL);
            }

            // Dates are written with the server format from AppConstants, a different getter from
            // the CI format that jsonToRealm parses with.
            SimpleDateFormat serverDateFormat = AppConstants.getServerDateFormat();

            // A missing date is sent as explicit null, while a missing updatedAt is left out of
            // the payload.
            if(getDate() == null) {
                json.put("date", JSONObject.NULL);
            } else {
                json.put("date", serverDateFormat.format(getDate()));
            }

            if(getUpdatedAt() != null ) {
                json.put("updated_at", serverDateFormat.format(getUpdatedAt()));
            }

            JSONArray responsibles = new JSONArray();
            for(Responsible responsible : getResponsibles()) {
                responsibles.put(responsible.toJSON());
            }

            json.put("responsibles", responsibles);

            JSONArray notes = new JSONArray();
            for(ChecklistNote note : getChecklistNotes()) {
                notes.put(note.toJSON());
            }

            json.put("checklist_notes", notes);

            JSONArray locations = new JSONArray();
            for(ChecklistLocation location : getChecklistLocations()) {
                locations.put(location.toJSON());
            }

            json.put("checklist_item_additional_locations", locations);

            // Pictures go out under checklist_pictures, whereas jsonToRealm reads
            // checklist_item_pictures. Each picture's checklist_item_uuid is removed because the
            // picture is already nested inside its item.
            JSONArray pictures = new JSONArray();
            for(ChecklistPicture picture : getChecklistPictures()) {
                JSONObject pictureObject = picture.toJSON();
                pictureObject.remove("checklist_item_uuid");
                pictures.put(pictureObject);
            }
            json.put("checklist_pictures", pictures);
        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return json;
    }

    /**
     * Reports unsaved work when the item itself is not uploaded, or when any picture, note or
     * location has uploaded not equal to true. Each later query runs only while nothing unsaved
     * has been found yet. All three lists must be non-null.
     */
    public boolean hasUnsavedChanges() {
        if (!isUploaded()) return true;

        boolean unsaved = getChecklistPictures().where().notEqualTo("uploaded", true).count() > 0;
        if (!unsaved) {
            unsaved = getChecklistNotes().where().notEqualTo("uploaded", true).count() > 0;
        }

        if (!unsaved) {
            unsaved = getChecklistLocations().where().notEqualTo("uploaded", true).count() > 0;
        }

        return unsaved;
    }

    /**
     * Moves the item into the given section and to the end of the visit. Other items in the visit
     * with the same category name get the section's position too. Example: the other items have
     * positions 1, 4 and 2, so this item gets 5; with no other items it gets 1. catDefault must be
     * non-null, because its position is read before any null check.
     */
    public void updateSection(Section catDefault) {
        int globalMaxItemPosition = 0;
        int globalMinItemCategoryPos = 1;
        ChecklistItem item;
        setCategoryPosition(catDefault.getPosition());
        for(Iterator<ChecklistItem> iterator = getVisit().getChecklistItems().iterator(); iterator.hasNext(); ) {
            item = iterator.next();
            // The item itself is skipped, so its own old position cannot count toward the maximum.
            // Every item in the visit must have a non-null uuid.
            if(!item.getUuid().equals(getUuid())) {
                if (item.getPosition() > globalMaxItemPosition) {
                    globalMaxItemPosition = item.getPosition();
                }

                if (item.getCategoryPosition() < globalMinItemCategoryPos) {
                    globalMinItemCategoryPos = item.getCategoryPosition();
                }
                if ((item.getCategoryName() != null) && ((catDefault != null) && (item.getCategoryName().equals(catDefault.getName()))))
                    item.setCategoryPosition(catDefault.getPosition());
            }
        }

        if (catDefault != null) setCategoryName(catDefault.getName());
        setPosition(globalMaxItemPosition + 1);
    }

    /**
     * Does the same work as updateSection for a Category, but only when catDefault is non-null and
     * differs from the current category in position or name; otherwise nothing changes, including
     * position.
     */
    public void updateCategoryAndPosition(Category catDefault) {
        if ((catDefault != null) && ((catDefault.getPosition() != getCategoryPosition()) || (!catDefault.getName().equals(getCategoryName())))) {
            int globalMaxItemPosition = 0;
            int globalMinItemCategoryPos = 1;
            ChecklistItem item;
            setCategoryPosition(catDefault.getPosition());
            for(Iterator<ChecklistItem> iterator = getVisit().getChecklistItems().iterator(); iterator.hasNext(); ) {
                item = iterator.next();
                if(!item.getUuid().equals(getUuid())) {
                    if (item.getPosition() > globalMaxItemPosition) {
                        globalMaxItemPosition = item.getPosition();
                    }

                    if (item.getCategoryPosition() < globalMinItemCategoryPos) {
                        globalMinItemCategoryPos = item.getCategoryPosition();
                    }
                    if ((item.getCategoryName() != null) && ((catDefault != null) && (item.getCategoryName().equals(catDefault.getName()))))
                        item.setCategoryPosition(catDefault.getPosition());
                }
            }

            if (catDefault != null) setCategoryName(catDefault.getName());
            setPosition(globalMaxItemPosition + 1);
        }
    }

    /**
     * Marks the item, and its visit if it has one, as changed locally by setting updatedAt to now
     * and uploaded to false on both, so both show as unsaved until the next upload. Both are
     * written with copyToRealmOrUpdate, so realm must be in a write transaction.
     */
    public void markAsUpdated(Realm realm) {
        setUpdatedAt(new Date());
        setUploaded(false);

        if(getVisit() != null) {
            Visit v = getVisit();
            v.setUploaded(false);
            realm.copyToRealmOrUpdate(v);
        }
        realm.copyToRealmOrUpdate(this);
    }

    /**
     * Any document id above 0 counts as a marker on a PDF; toJSON and cloneChecklistItem both rely
     * on this test.
     */
    public boolean hasLocationOnPDF() {
        return getDocId() > 0;
    }

    /**
     * Identity is the uuid alone, so two objects with the same uuid are equal whatever their other
     * fields hold; this object's uuid must be non-null.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        ChecklistItem item = (ChecklistItem) o;
        return uuid.equals(item.realmGet$uuid());
    }

    @Override
    public int hashCode() {
        // Matches equals by hashing only the uuid.
        return uuid.hashCode();
    }

    @Override
    public String toString() {
        // Includes the visit and the four child lists, whose own toString output becomes part of
        // this string.
        return "ChecklistItem{" +
                "position=" + position +
                ", checkId=" + checkId +
                ", uniqueIndex=" + uniqueIndex +
                ", categoryPosition=" + categoryPosition +
                ", docId=" + docId +
                ", markerPage=" + markerPage +
                ", areaId=" + areaId +
                ", markerX=" + markerX +
                ", markerY=" + markerY +
                ", uuid='" + uuid + '\'' +
                ", name='" + name + '\'' +
                ", status='" + status + '\'' +
                ", categoryName='" + categoryName + '\'' +
                ", areaName='" + areaName + '\'' +
                ", firstSeenLabel='" + firstSeenLabel + '\'' +
                ", uploaded=" + uploaded +
                ", changedOrder=" + changedOrder +
                ", date=" + date +
                ", updatedAt=" + updatedAt +
                ", visit=" + visit +
                ", responsibles=" + responsibles +
                ", checklistNotes=" + checklistNotes +
                ", checklistPictures=" + checklistPictures +
                ", checklistLocations=" + checklistLocations +
                ", idFromServer=" + idFromServer +
                '}';
    }

    /**
     * The realmGet$/realmSet$ methods from here to the end implement
     * ChecklistItemRealmProxyInterface as direct reads and writes of the fields above. toJSON and
     * getFilenamePrefix call some of them directly.
     */
    @Override
    public int realmGet$areaId() {
        return areaId;
    }

    @Override
    public String realmGet$areaName() {
        return areaName;
    }

    @Override
    public String realmGet$categoryName() {
        return categoryName;
    }

    @Override
    public int realmGet$categoryPosition() {
        return categoryPosition;
    }

    @Override
    public boolean realmGet$changedOrder() {
        return changedOrder;
    }

    @Override
    public int realmGet$checkId() {
        return checkId;
    }

    @Override
    public RealmList realmGet$checklistLocations() {
        return checklistLocations;
    }

    @Override
    public RealmList realmGet$checklistNotes() {
        return checklistNotes;
    }

    @Override
    public RealmList realmGet$checklistPictures() {
        return checklistPictures;
    }

    @Override
    public Date realmGet$date() {
        return date;
    }

    @Override
    public int realmGet$docId() {
        return docId;
    }

    @Override
    public String realmGet$externalId() {
        return externalId;
    }

    @Override
    public String realmGet$firstSeenLabel() {
        return firstSeenLabel;
    }

    /**
     * Unlike getIdFromServer, this returns the boxed value and can return null.
     */
    @Override
    public Long realmGet$idFromServer() {
        return idFromServer;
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
    public String realmGet$name() {
        return name;
    }

    @Override
    public int realmGet$position() {
        return position;
    }

    @Override
    public RealmList realmGet$responsibles() {
        return responsibles;
    }

    @Override
    public String realmGet$status() {
        return status;
    }

    @Override
    public int realmGet$uniqueIndex() {
        return uniqueIndex;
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
    public Visit realmGet$visit() {
        return visit;
    }

    @Override
    public void realmSet$areaId(int value) {
        areaId = value;
    }

    @Override
    public void realmSet$areaName(String value) {
        areaName = value;
    }

    @Override
    public void realmSet$categoryName(String value) {
        categoryName = value;
    }

    @Override
    public void realmSet$categoryPosition(int value) {
        categoryPosition = value;
    }

    @Override
    public void realmSet$changedOrder(boolean value) {
        changedOrder = value;
    }

    @Override
    public void realmSet$checkId(int value) {
        checkId = value;
    }

    @Override
    public void realmSet$checklistLocations(RealmList value) {
        checklistLocations = value;
    }

    @Override
    public void realmSet$checklistNotes(RealmList value) {
        checklistNotes = value;
    }

    @Override
    public void realmSet$checklistPictures(RealmList value) {
        checklistPictures = value;
    }

    @Override
    public void realmSet$date(Date value) {
        date = value;
    }

    @Override
    public void realmSet$docId(int value) {
        docId = value;
    }

    @Override
    public void realmSet$externalId(String value) {
        externalId = value;
    }

    @Override
    public void realmSet$firstSeenLabel(String value) {
        firstSeenLabel = value;
    }

    /**
     * Accepts null, which getIdFromServer later reports as 0.
     */
    @Override
    public void realmSet$idFromServer(Long value) {
        idFromServer = value;
    }

    @Override
    public void realmSet$markerPage(int value) {
        markerPage = value;
    }

    @Override
    public void realmSet$markerX(float value) {
        markerX = value;
    }

    @Override
    public void realmSet$markerY(float value) {
        markerY = value;
    }

    @Override
    public void realmSet$name(String value) {
        name = value;
    }

    @Override
    public void realmSet$position(int value) {
        position = value;
    }

    @Override
    public void realmSet$responsibles(RealmList value) {
        responsibles = value;
    }

    @Override
    public void realmSet$status(String value) {
        status = value;
    }

    @Override
    public void realmSet$uniqueIndex(int value) {
        uniqueIndex = value;
    }

    @Override
    public void realmSet$updatedAt(Date value) {
        updatedAt = value;
    }

    @Override
    public void realmSet$uploaded(boolean value) {
        uploaded = value;
    }

    @Override
    public void realmSet$uuid(String value) {
        uuid = value;
    }

    @Override
    public void realmSet$visit(Visit value) {
        visit = value;
    }
}
