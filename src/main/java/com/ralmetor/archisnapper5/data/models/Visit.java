/*
 * Realm-persisted model of a site visit, holding server ids, status flags, a date and three child
 * lists (visit pictures, checklist items, contact details) alongside the raw JSON arrays they come
 * from. jsonToRealm turns a server object into a managed Visit and stores each child array as a
 * string. The private parse methods then build child records from those strings and delete local
 * children the server no longer lists, either straight away or later through parseIfNeeded. The
 * clone methods copy checklist items and contact details into another visit inside their own
 * transaction, and toJSON builds the outgoing payload. Several steps compare this visit with the
 * site's last visit, which keeps its raw JSON after parsing.
 */
package com.ralmetor.archisnapper5.data.models;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.utils.VisitUtils;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.RealmClass;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@RealmClass
public class Visit implements RealmModel {

    /**
     * Allowed values for creationMode; jsonToRealm resets creationMode to null for every visit
     * that comes from the server.
     */
    public static final String CREATION_MODE_BLANK = "blank";
    public static final String CREATION_MODE_CHECKLIST = "checklist";
    public static final String CREATION_MODE_CLONE = "clone";


    @JsonProperty("site_id")
    private int siteId;
    @JsonProperty("visit_id")
    private int visitId;
    @JsonProperty("checklist_id")
    private int checklistId;
    @PrimaryKey
    private String uuid;
    private String title;
    private String status;
    private String creationMode;
    private boolean uploaded;
    @JsonProperty("always_editable")
    private boolean alwaysEditable;
    private boolean needsPull;
    private Date date;

    /**
     * Raw JSON array text of the child lists as received in jsonToRealm. It stays set until the
     * matching parse method runs, and is kept after parsing only when this visit equals the site's
     * last visit.
     */
    private String visitPicturesJson;
    private String checkListItemsJson;
    private String visitContactDetailsJson;

    private Site site;
    private RealmList<VisitPicture> visitPictures;
    private RealmList<ChecklistItem> checklistItems;
    private RealmList<VisitContactDetail> visitContactDetails;

    public Visit() {

    }

    public int getSiteId() {
        return siteId;
    }

    public void setSiteId(int siteId) {
        this.siteId = siteId;
    }

    public int getVisitId() {
        return visitId;
    }

    public void setVisitId(int visitId) {
        this.visitId = visitId;
    }

    public int getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(int checklistId) {
        this.checklistId = checklistId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getCreationMode() {
        return creationMode;
    }

    public void setCreationMode(String creationMode) {
        this.creationMode = creationMode;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    /**
     * True for a visit that already has a server visitId but is currently flagged as not uploaded.
     * Example: visitId 42 and uploaded false gives true; visitId 0 gives false whatever the flag
     * says.
     */
    public boolean isUploadedEarlierAndEdited(){
        return !uploaded && visitId != 0;
    }

    @Deprecated
    public interface OnVisitRequestFinished {
        void onFinished(Visit visit, String message);
    }

    /**
     * Marking a visit as not uploaded runs setUpdateAllItem first, but only when the visit is not
     * always-editable; marking it uploaded only stores the flag.
     */
    public void setUploaded(boolean uploaded) {
        if (!uploaded && !isAlwaysEditable()) {
            setUpdateAllItem();
        }
        this.uploaded = uploaded;
    }

    private void setUpdateAllItem() {
    }

    public boolean isAlwaysEditable() {
        return alwaysEditable;
    }

    public void setAlwaysEditable(boolean alwaysEditable) {
        this.alwaysEditable = alwaysEditable;
    }

    public boolean isNeedsPull() {
        return needsPull;
    }

    public void setNeedsPull(boolean needsPull) {
        this.needsPull = needsPull;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    /**
     * Flattens the pictures of all checklist items into one new list, skipping items whose picture
     * list is null.
     */
    public List<ChecklistPicture> getCheckListImage() {
        List<ChecklistPicture> checkPhoto = new ArrayList<>();
        for (ChecklistItem checklistItem : getChecklistItems()) {
            if (checklistItem.getChecklistPictures() != null) {
                checkPhoto.addAll(checklistItem.getChecklistPictures());
            }
        }
        return checkPhoto;
    }

    /**
     * Gives one entry per visit picture, in list order: the local imagePath when it is non-null
     * and non-empty, otherwise the remote url.
     */
    public List<String> getVisitPicturesUrl() {
        List<String> imagesUrl = new ArrayList<>();

        for (VisitPicture visitPicture : getVisitPictures()) {
            imagesUrl.add((visitPicture.getImagePath() != null && !visitPicture.getImagePath().isEmpty()) ? visitPicture.getImagePath() : visitPicture.getUrl());
        }

        return imagesUrl;
    }


    public String getVisitPicturesJson() {
        return visitPicturesJson;
    }

    public void setVisitPicturesJson(String visitPicturesJson) {
        this.visitPicturesJson = visitPicturesJson;
    }

    public String getCheckListItemsJson() {
        return checkListItemsJson;
    }

    public void setCheckListItemsJson(String checkListItemsJson) {
        this.checkListItemsJson = checkListItemsJson;
    }

    public String getVisitContactDetailsJson() {
        return visitContactDetailsJson;
    }

    public void setVisitContactDetailsJson(String visitContactDetailsJson) {
        this.visitContactDetailsJson = visitContactDetailsJson;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    public RealmList<VisitPicture> getVisitPictures() {
        return visitPictures;
    }

    public void setVisitPictures(RealmList<VisitPicture> visitPictures) {
        this.visitPictures = visitPictures;
    }

    public RealmList<ChecklistItem> getChecklistItems() {
        return checklistItems;
    }

    /**
     * Builds a new list by scanning every ChecklistItem in the default Realm and keeping those
     * whose visit has this uuid. The stored checklistItems field is not changed.
     */
    public RealmList<ChecklistItem> loadChecklistItems() {
        RealmList<ChecklistItem> checklistItems = new RealmList<>();
        for (ChecklistItem item : Realm.getDefaultInstance().where(ChecklistItem.class).findAll()) {
            if (item.getVisit() != null && uuid.equals(item.getVisit().getUuid())) {
                checklistItems.add(item);
            }
        }
        return checklistItems;
    }

    public void setChecklistItems(RealmList<ChecklistItem> checklistItems) {
        this.checklistItems = checklistItems;
    }

    /**
     * Copies this visit's checklist items onto newVisit inside one transaction on the default
     * Realm, then replaces newVisit's checklist list with the managed copies.
     */
    public void cloneChecklistItems(Visit newVisit) {
        final Realm realm = Realm.getDefaultInstance();
        RealmList<ChecklistItem> clonedChecklistItems = new RealmList<>();
        realm.beginTransaction();
        // for a visit without checklist, only not_ok items are cloned when the preference is set
        boolean onlyNokStatus = ManagerSharedPreferences.shouldCloneOnlyNokStatus();
        // A non-zero checklistId marks a visit created from a checklist.
        boolean checkNokStatus = getChecklistId() != 0;
        for (ChecklistItem checklistItem : getChecklistItems()) {
            // With the preference off, every item is cloned. With it on, a checklist visit still
            // clones every item, while a visit without a checklist clones only not_ok items.
            // Example: items ok, not_ok on a visit with checklistId 0 and the preference on: only
            // the not_ok item is copied.
            if(!onlyNokStatus || checkNokStatus || checklistItem.getStatus().equals("not_ok")) {
                ChecklistItem clone = ChecklistItem.cloneChecklistItem(realm, newVisit, checklistItem, true, true);
                clone.setVisit(newVisit);
                ChecklistItem cloneRealmObject = realm.copyToRealmOrUpdate(clone);
                // In checklist visits with the preference on, items that were not not_ok are
                // cloned but then reset through VisitUtils.resetChecklist, and their locations are
                // not copied. Every other clone keeps its locations.
                if (onlyNokStatus && checkNokStatus && !checklistItem.getStatus().equals("not_ok")) {
                    VisitUtils.resetChecklist(cloneRealmObject);
                } else {
                    ChecklistLocation.cloneCheckListItemLocations(realm, checklistItem, cloneRealmObject);
                }
                clonedChecklistItems.add(cloneRealmObject);
            }
        }
        newVisit.setChecklistItems(clonedChecklistItems);
        realm.commitTransaction();
        realm.close();
    }

    /**
     * Collects the checklist pictures that have a local image path
     * and passes them to ChecklistPicture.getPictureUpdates(pictureList, realm, null).
     */
    public void checkImageInCheckListPicture(){
        final Realm realm = Realm.getDefaultInstance();
        ArrayList<ChecklistPicture> pictureList = new ArrayList<>();
        for (ChecklistItem checklistItem : getChecklistItems()){
            for(ChecklistPicture checklistPicture : checklistItem.getChecklistPictures()){
                if (checklistPicture.getImagePath() != null){
                    pictureList.add(checklistPicture);
                }
            }
            ChecklistPicture.getPictureUpdates(pictureList, realm, null);
        }

        realm.close();
    }

    /**
     * Clones each contact detail onto newVisit in one transaction, stores the copy and makes it
     * the new visit's contact list.
     */
    public void clonePeoplePresent(Visit newVisit) {
        final Realm realm = Realm.getDefaultInstance();
        RealmList<VisitContactDetail> clonedcontactdetails = new RealmList<>();
        RealmList<VisitContactDetail> contactdetails = getVisitContactDetails();
        realm.beginTransaction();
        for (VisitContactDetail item : contactdetails) {
            VisitContactDetail clone = VisitContactDetail.cloneVisitContactDetail(newVisit, item);
            VisitContactDetail visitContactDetail = realm.copyToRealmOrUpdate(clone);
            // Links the stored copy back into the contact's own list of visit details, unless the
            // contact is absent, that list is null, or the copy is already there.
            if (item.getContactDetail() != null && item.getContactDetail().getVisitContactDetails() != null &&
                    !item.getContactDetail().getVisitContactDetails().contains(visitContactDetail)) {
                item.getContactDetail().getVisitContactDetails().add(visitContactDetail);
            }
            clonedcontactdetails.add(visitContactDetail);
        }
        newVisit.setVisitContactDetails(clonedcontactdetails);
        realm.commitTransaction();
        realm.close();
    }

    public RealmList<VisitContactDetail> getVisitContactDetails() {
        return visitContactDetails;
    }

    public void setVisitContactDetails(RealmList<VisitContactDetail> visitContactDetails) {
        this.visitContactDetails = visitContactDetails;
    }

    /**
     * Creates or updates the stored visit with the uuid in json. A missing uuid key makes
     * getString throw before the try, so the exception reaches the caller. When realm is null the
     * method opens the default instance, begins a transaction, then commits and closes it at the
     * end; otherwise it runs inside the caller's transaction. Site must be non-null because the
     * visit is added to its visit list.
     */
    public static Visit jsonToRealm(JSONObject json, Realm realm, Site site, boolean parseChildItems) throws JSONException {
        boolean closeRealm = false;
        Timber.e("--- visit openUploadedVisit: loadSingleVisit ------- jsonToRealm: " + json);
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            closeRealm = true;
        }
        Visit jsonToRealm = realm.where(Visit.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (jsonToRealm == null) {
            jsonToRealm = new Visit();
            if (json.has("uuid") && !json.isNull("uuid")) {
                jsonToRealm.setUuid(json.getString("uuid"));
            }
        }
        // Scalar fields are overwritten only when the key is present and not null, so values
        // already stored on an existing visit survive partial payloads.
        try {
            if (json.has("site_id") && !json.isNull("site_id")) {
                jsonToRealm.setSiteId(json.getInt("site_id"));
            }
            if (json.has("visit_id") && !json.isNull("visit_id")) {
                jsonToRealm.setVisitId(json.getInt("visit_id"));
            }
            if (json.has("checklist_id") && !json.isNull("checklist_id")) {
                jsonToRealm.setChecklistId(json.getInt("checklist_id"));
            }
            if (json.has("title") && !json.isNull("title")) {
                jsonToRealm.setTitle(json.getString("title"));
            }
            if (json.has("status") && !json.isNull("status")) {
                jsonToRealm.setStatus(json.getString("status"));
            }
            Timber.i("--- visit setVisitPicturesJson: json.has('visit_pictures'):"+json.has("visit_pictures"));
            // Child arrays are stored as text here and turned into records only by the parse
            // methods further down.
            if (json.has("visit_pictures")) {
                String VisitPictures = json.getJSONArray("visit_pictures").toString();
                jsonToRealm.setVisitPicturesJson(VisitPictures);
                Timber.e("--- visit setVisitPicturesJson: " + VisitPictures);
            }
            if (json.has("checklist_items")) {
                String checkListItemJson = json.getJSONArray("checklist_items").toString();
                jsonToRealm.setCheckListItemsJson(checkListItemJson);
                Timber.e("--- visit json.has(checklist_items): loadSingleVisit      jsonToRealm.getCheckListItemsJson(): " + checkListItemJson);
            }
            if (json.has("visit_contact_details")) {
                jsonToRealm.setVisitContactDetailsJson(json.getJSONArray("visit_contact_details").toString());
            }
            // getBoolean throws when always_editable is absent; the catch below then leaves the
            // date unchanged, while the flags after the catch are still applied.
            jsonToRealm.setAlwaysEditable(json.getBoolean("always_editable"));

            SimpleDateFormat sdf = AppConstants.getServerDateFormat();
            if (json.has("date") && !json.isNull("date")) {
                try {
                    jsonToRealm.setDate(sdf.parse(json.getString("date")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Every server-sourced visit is marked as uploaded and not needing a pull, and loses any
        // local creation mode.
        jsonToRealm.setCreationMode(null);
        jsonToRealm.setUploaded(true);
        jsonToRealm.setNeedsPull(false);
        jsonToRealm.setSite(site);

        // From here on realmVisit is the managed object; jsonToRealm stays the detached or
        // previously managed instance used only for the flag checks below.
        Visit realmVisit = realm.copyToRealmOrUpdate(jsonToRealm);

        // Adds the visit to the site's visit list only when no entry with this uuid is there yet,
        // so repeated imports do not create duplicates.
        if (site.getVisitsR().where().equalTo("uuid", realmVisit.getUuid()).findFirst() == null) {
            site.getVisitsR().add(realm.copyToRealmOrUpdate(realmVisit));
        }

        // Child arrays are parsed now only when asked to or when the visit is always-editable;
        // otherwise their JSON text stays stored for a later parseIfNeeded.
        if (parseChildItems || jsonToRealm.isAlwaysEditable()) {
            realmVisit.parseVisitPictures(realm);
        }

        if (parseChildItems || jsonToRealm.isAlwaysEditable()) {
            realmVisit.parseChecklistItemsJson(realm);
        }
        if (parseChildItems || jsonToRealm.isAlwaysEditable()) {
            realmVisit.parseVisitContactDetails(realm);
        }

        if (closeRealm) {
            realm.commitTransaction();
            realm.close();
        }
        return realmVisit;
    }

    /**
     * Runs the Realm overload inside a transaction on the default Realm; the method reference
     * passes the transaction's Realm to parseIfNeeded(Realm).
     */
    public void parseIfNeeded() {
        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(this::parseIfNeeded);
        realm.close();
    }

    /**
     * True as soon as any visit picture or checklist item is flagged as not uploaded; both loops
     * always run to the end.
     */
    public boolean isNeedUpload() {
        boolean upload = false;
        for (VisitPicture pPhoto : visitPictures) {
            if (!pPhoto.isUploaded()) upload = true;
        }
        for (ChecklistItem cItem : checklistItems) {
            if (!cItem.isUploaded()) upload = true;
        }
        return upload;
    }

    /**
     * Parses only the child arrays whose JSON text is still stored. Must be called inside a write
     * transaction, because each parse method writes to Realm.
     */
    public void parseIfNeeded(Realm realm) {
        if (getCheckListItemsJson() != null) {
            parseChecklistItemsJson(realm);
        }
        if (getVisitContactDetailsJson() != null) {
            parseVisitContactDetails(realm);
        }
        if (getVisitPicturesJson() != null) {
            parseVisitPictures(realm);
        }
    }


    /**
     * Syncs this visit's checklist items with the stored JSON array; null or empty text is treated
     * as an empty array. Any exception is logged and the remaining steps are skipped.
     */
    private void parseChecklistItemsJson(Realm realm) {
        String checkListItemJson;
        try {
            checkListItemJson = getCheckListItemsJson();
            Timber.i("--- visitdelete json.has(checklist_items): loadSingleVisit    checkListItemJson: " + checkListItemJson);
            JSONArray checkListItemtemp = null;
            if (TextUtils.isEmpty(checkListItemJson)) {
                checkListItemJson = "[]";
            }
            checkListItemtemp = new JSONArray(checkListItemJson);

            List<String> itemUuids = new ArrayList<>();
            for (int i = 0, isize = checkListItemtemp.length(); i < isize; i++) {
                JSONObject jsonChannel = checkListItemtemp.getJSONObject(i);
                // Records each uuid seen so the cleanup below can keep these items; entries
                // without a uuid are neither imported nor protected.
                if (jsonChannel.has("uuid") && jsonChannel.getString("uuid") != null) {
                    itemUuids.add(jsonChannel.getString("uuid"));
                    ChecklistItem.jsonToRealm(jsonChannel, realm, getSite(), this);
                }
            }
            RealmQuery<ChecklistItem> deletedChecklistItems = realm.where(ChecklistItem.class);
            deletedChecklistItems.equalTo("visit.uuid", getUuid());
            RealmResults<ChecklistItem> deletedItem = deletedChecklistItems.findAll();

            // Stored items of this visit missing from the JSON are removed only when they have a
            // server id or are flagged as uploaded; local items never sent stay. Example: JSON
            // lists A and B, store holds A, B, C; C with server id 5 is deleted with its pictures,
            // C with id 0 and not uploaded remains.
            if (deletedItem.size() != 0) {
                for (ChecklistItem item : deletedItem) {
                    if (!itemUuids.contains(item.getUuid())) {
                        if (item.getIdFromServer() != 0 || (item.getIdFromServer() == 0 && item.isUploaded())) {
                            item.getChecklistPictures().deleteAllFromRealm();
                            getChecklistItems().remove(item);
                            deletedItem.deleteFromRealm(deletedItem.indexOf(item));
                        }
                    }
                }
            }

            // The site's last visit keeps its JSON text; any other visit clears it once parsed, so
            // parseIfNeeded will not parse it again.
            if (!equals(getSite().lastVisit())) {
                setCheckListItemsJson(null);
            }
            realm.copyToRealmOrUpdate(this);
        } catch (Exception e) {
            Timber.e(e);
        }
    }

    /**
     * Creates or updates one VisitPicture per JSON element. Unlike the checklist sync, no stored
     * picture is deleted here, and a JSON error is printed and ends the parse.
     */
    private void parseVisitPictures(Realm realm) {
        if (getVisitPicturesJson() != null) {
            try {
                Timber.i("--- parseVisitPictures picture: "+getVisitPicturesJson());
                JSONArray visitPictures = new JSONArray(getVisitPicturesJson());
                for (int i = 0, isize = visitPictures.length(); i < isize; i++) {
                    JSONObject jsonChannel = visitPictures.getJSONObject(i);
                    VisitPicture.jsonToRealm(jsonChannel, realm, getSite(), this);
                }
                if (!equals(getSite().lastVisit())) {
                    setVisitPicturesJson(null);
                }
                realm.copyToRealmOrUpdate(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Resets the contact list, imports each JSON element that has a uuid, then deletes this
     * visit's stored details whose uuid is not in the JSON.
     */
    private void parseVisitContactDetails(Realm realm) {
        if (getVisitContactDetailsJson() != null) {

            List<String> peoplePresents = new ArrayList<>();
            try {
                setVisitContactDetails(new RealmList<>());
                JSONArray visitPictures = new JSONArray(getVisitContactDetailsJson());
                for (int i = 0, isize = visitPictures.length(); i < isize; i++) {
                    JSONObject jsonChannel = visitPictures.getJSONObject(i);
                    Log.d("VCD", jsonChannel.toString());
                    if (jsonChannel.has("uuid") && jsonChannel.getString("uuid") != null) {
                        peoplePresents.add(jsonChannel.getString("uuid"));
                        VisitContactDetail.jsonToRealm(jsonChannel, realm, getSite(), this);
                    }
                }
                // Each notEqualTo adds one more excluded uuid to the same query. With an empty
                // array none are added, so every detail with this visitUuid is deleted.
                RealmQuery<VisitContactDetail> deletedChecklistItems = realm.where(VisitContactDetail.class);
                for (String uuid : peoplePresents) {
                    deletedChecklistItems = deletedChecklistItems.notEqualTo("uuid", uuid);
                }
                deletedChecklistItems.equalTo("visitUuid", getUuid());
                deletedChecklistItems.findAll().deleteAllFromRealm();

                if (!equals(getSite().lastVisit())) {
                    setVisitContactDetailsJson(null);
                }
                realm.copyToRealmOrUpdate(this);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Resolves each uuid in the array to an already stored ChecklistItem and appends it to this
     * visit's list. Unknown uuids are skipped, and a malformed element is printed without stopping
     * the loop.
     */
    public void setCheckListFromJson(JSONArray jsonArray) {
        Realm realm = Realm.getDefaultInstance();
        for (int i = 0, isize = jsonArray.length(); i < isize; i++) {
            try {
                JSONObject jsonChannel = jsonArray.getJSONObject(i);
                if (jsonChannel.has("uuid")) {
                    if (jsonChannel.getString("uuid") != null) {
                        ChecklistItem item = realm.where(ChecklistItem.class)
                                .equalTo("uuid", jsonChannel.getString("uuid")).findFirst();
                        if (item != null) {
                            getChecklistItems().add(item);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        realm.close();
    }

    /**
     * True only for a positive checklistId.
     */
    public boolean from_checklist() {
        return (getChecklistId() > 0);
    }

    /**
     * Builds the upload payload. visit_id and checklist_id are added only when positive, status
     * only when non-empty, and the date uses the server date format. Checklist items and contact
     * details are nested through their own toJSON; visit pictures are not included.
     */
    public JSONObject  toJSON() {
        JSONObject visit = new JSONObject();
        try {
            visit.put("uuid", getSiteId());
            if (getVisitId() > 0) {
                visit.put("visit_id", getVisitId());
            }
            if (getChecklistId() > 0) {
                visit.put("checklist_id", getChecklistId());
            }
            visit.put("site_id", getSiteId());
            visit.put("uuid", getUuid());
            visit.put("title", getTitle());

            if (getStatus() != null && getStatus().length() > 0) {
                visit.put("status", getStatus());
            }
            visit.put("creation_mode", getCreationMode());
            visit.put("always_editable", isAlwaysEditable());
            visit.put("date", AppConstants.getServerDateFormat().format(getDate()));

            JSONArray checklist_items = new JSONArray();
            for (ChecklistItem item : getChecklistItems()) {
                checklist_items.put(item.toJSON());
            }
            visit.put("checklist_items", checklist_items);

            JSONArray visit_contact_details = new JSONArray();
            for (VisitContactDetail item : getVisitContactDetails()) {
                visit_contact_details.put(item.toJSON());
            }
            visit.put("visit_contact_details", visit_contact_details);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return visit;
    }

    /**
     * A visit that is not flagged as uploaded always counts as changed. Otherwise it counts as
     * changed when a checklist item reports changes or a visit picture is not flagged as uploaded.
     */
    public boolean hasUnsavedChanges() {
        if (!isUploaded()) return true;

        // For always-editable visits, checklist items are checked only when this visit is the
        // site's always-editable visit; pictures are checked in both cases.
        if (isAlwaysEditable()) {
            boolean isLastModifiedVisit = getSite().getAlwaysEditableVisit().getUuid().equals(getUuid());
            if (isLastModifiedVisit) {
                for (ChecklistItem checklistItem : getChecklistItems()) {
                    if (checklistItem.hasUnsavedChanges()) return true;
                }
            }
            return getVisitPictures().where().notEqualTo("uploaded", true).count() > 0;

        } else {
            for (ChecklistItem checklistItem : getChecklistItems()) {
                if (checklistItem.hasUnsavedChanges()) return true;
            }
            return getVisitPictures().where().notEqualTo("uploaded", true).count() > 0;
        }
    }

    /**
     * Identity is the pair of visitId and uuid, so a local copy with visitId 0 and a server copy
     * with visitId 42 and the same uuid are not equal. The lastVisit comparisons in the parse
     * methods depend on this.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Visit visit = (Visit) o;

        if (getVisitId() != visit.getVisitId()) return false;
        return getUuid().equals(visit.getUuid());

    }

    /**
     * Combines the same two fields as equals, keeping equal visits on equal hash codes.
     */
    @Override
    public int hashCode() {
        int result = getVisitId();
        result = 31 * result + getUuid().hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "Visit{" +
                "siteId=" + siteId +
                ", visitId=" + visitId +
                ", checklistId=" + checklistId +
                ", uuid='" + uuid + '\'' +
                ", title='" + title + '\'' +
                ", status='" + status + '\'' +
                ", creationMode='" + creationMode + '\'' +
                ", uploaded=" + uploaded +
                ", alwaysEditable=" + alwaysEditable +
                ", needsPull=" + needsPull +
                ", date=" + date +
                ", visitPicturesJson='" + visitPicturesJson + '\'' +
                ", checkListItemsJson='" + checkListItemsJson + '\'' +
                ", visitContactDetailsJson='" + visitContactDetailsJson + '\'' +
                ", site=" + site +
                ", visitPictures=" + visitPictures +
                ", checklistItems=" + checklistItems +
                ", visitContactDetails=" + visitContactDetails +
                '}';
    }

    /**
     * Returns true at the first checklist picture for which BasePicture.getFile gives null,
     * meaning there is no local file.
     */
    public boolean hasNotDownloadedChecklistitemPhotos() {
        for (ChecklistItem item : checklistItems) {
            for (ChecklistPicture picture : item.getChecklistPictures()) {
                if (BasePicture.getFile(picture) == null) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns true at the first checklist picture that is not flagged as uploaded.
     */
    public boolean hasNotDownloadedChecklistitemPhotosToServer() {
        for (ChecklistItem item : checklistItems) {
            for (ChecklistPicture picture : item.getChecklistPictures()) {
                if (!picture.isUploaded()) {
                    return true;
                }
            }
        }
        return false;
    }
}
