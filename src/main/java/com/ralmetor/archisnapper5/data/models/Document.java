/*
 * Stores a document synced from the server as a Realm object and answers checklist queries about
 * it. jsonToRealm turns a server JSON object into a managed Document, saves its tags and links it
 * into its site's document list. getUri and getFile map the stored file name to a file in the
 * app's private documents directory. The checklist methods start from the visit's checklist items
 * whose docId equals this document's id, and getFilteredChecklistitemsForVisit narrows that set
 * with retainAll, once for each active filter. Status and name filter values come from JSON in
 * shared preferences, while the contact and section filters read the static lists held on
 * CommonListActivity.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;
import android.text.TextUtils;

import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.views.activities.CommonListActivity;
import com.ralmetor.archisnapper5.views.adapters.AssigneeModel;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

@RealmClass
public class Document implements RealmModel {

    public interface OnDownloadDone {
        void onDownloadDone(Exception e);
    }

    /**
     * Primary key; jsonToRealm looks up an existing row by this id, so syncing the same server
     * record again updates that row instead of adding a second one.
     */
    @PrimaryKey
    private int id;

    private int pointerSize;
    private String url;
    private String name;
    /**
     * Name of the file inside the app's private documents directory; getUri and getFile return
     * null while it is null or empty, and jsonToRealm never sets it.
     */
    private String fileName;
    private Site site;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Tags attached to the document; jsonToRealm replaces the whole list whenever the JSON has a
     * non-null doc_tags array.
     */
    private RealmList<DocumentTags> tags;

    public Document() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPointerSize() {
        return pointerSize;
    }

    public void setPointerSize(int pointerSize) {
        this.pointerSize = pointerSize;
    }

    public RealmList<DocumentTags> getTags() {
        return tags;
    }

    public void setTags(RealmList<DocumentTags> tags) {
        this.tags = tags;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Site getSite() {
        return site;
    }

    public void setSite(Site site) {
        this.site = site;
    }

    /**
     * Creates or updates the Document with the JSON id and returns the managed copy. When realm is
     * null it opens the default instance and its own transaction, then commits and closes it
     * before returning; on any thrown exception the finally block cancels and closes it instead. A
     * passed-in realm must already be in a transaction, because the method writes without starting
     * one. Fields that are missing or null in the JSON keep their stored values.
     */
    public static Document jsonToRealm(final JSONObject json, Realm realm, final Site site) throws JSONException {
        boolean closeRealm = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            closeRealm = true;
        }
        try {
        // getInt throws JSONException here when the JSON has no id, so the method fails before
        // anything is written.
        Document o = realm.where(Document.class).equalTo("id", json.getInt("id")).findFirst();

        if (o == null) {
            o = new Document();
            if (json.has("id") && !json.isNull("id")) {
                o.setId(json.getInt("id"));
            }
        }

        // A JSONException in this block is only logged: fields read up to that point are kept, and
        // the document is still saved and linked to the site below.
        try {
            if (json.has("pointer_size") && !json.isNull("pointer_size")) {
                o.setPointerSize(json.getInt("pointer_size"));
            }
            if (json.has("url") && !json.isNull("url")) {
                o.setUrl(json.getString("url"));
            }
            if (json.has("name") && !json.isNull("name")) {
                o.setName(json.getString("name"));
            }

            // A date that fails to parse is logged and leaves the stored date unchanged, and the
            // remaining fields still load.
            SimpleDateFormat sdf = AppConstants.getServerDateFormat();

            if (json.has("created_at") && !json.isNull("created_at")) {
                try {
                    o.setCreatedAt(sdf.parse(json.getString("created_at")));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            if (json.has("updated_at") && !json.isNull("updated_at")) {
                try {
                    o.setUpdatedAt(sdf.parse(json.getString("updated_at")));
                } catch (ParseException e) {
                       e.printStackTrace();
                }
            }

            if (json.has("doc_tags") && !json.isNull("doc_tags")) {
                // A fresh list drops any tags stored earlier, so afterwards the list holds one
                // entry for each element of the JSON array, in array order.
                o.setTags(new RealmList<DocumentTags>());
                JSONArray documentTagArray = json.getJSONArray("doc_tags");

                for (int j = 0; j < documentTagArray.length(); j++) {
                    DocumentTags item = new DocumentTags();
                    JSONObject documentTagObj = documentTagArray.getJSONObject(j);

                    Timber.i("--- downloadDocument tag item: " + documentTagObj);

                    if (documentTagObj.has("uuid")) {
                        item.setUuid(documentTagObj.getString("uuid"));
                        Timber.i("--- downloadDocument item.uuid: " + item.getUuid());
                    }
                    if (documentTagObj.has("name")) {
                        item.setName(documentTagObj.getString("name"));
                        Timber.i("--- downloadDocument item.name: " + item.getName());
                    }
                    if (documentTagObj.has("color")) {
                        item.setColor(documentTagObj.getString("color"));
                        Timber.i("--- downloadDocument item.color: " + item.getColor());
                    }
                    // Tags are keyed by uuid, so a tag shared by several documents is stored once
                    // and takes the latest name and color.
                    realm.insertOrUpdate(item);

                    Timber.e("--- downloadDocument      tag insert: " + item.toString());

                    o.getTags().add(item);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        o.setSite(site);
        // copyToRealmOrUpdate either stores a new object or overwrites the row with the same id,
        // and returns the managed instance that the site list and the caller must use.
        Document managedDoc = realm.copyToRealmOrUpdate(o);
        // Looking the id up first keeps the site's document list free of duplicates when the same
        // document is synced again.
        Document document = site.getDocsR().where().equalTo("id", managedDoc.getId()).findFirst();
        if (document == null) {
            site.getDocsR().add(managedDoc);
        }
        if (closeRealm) {
            realm.commitTransaction();
            // Reset so that the finally block does not close the realm a second time after a
            // successful commit.
            closeRealm = false;
            realm.close();
        }

        return managedDoc;
        } finally {
            if (closeRealm) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
        }
    }

    /**
     * Builds a file Uri inside the app-private documents directory, which getDir creates if it is
     * missing; for example, fileName plan.pdf gives a Uri for plan.pdf in that directory.
     */
    public Uri getUri(Context context) {
        if (!TextUtils.isEmpty(fileName)) {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("documents", Context.MODE_PRIVATE);
            return Uri.fromFile(new File(directory, fileName));
        } else {
            return null;
        }
    }

    /**
     * Resolves the same path as getUri but returns it as a File; it does not check that the file
     * exists on disk.
     */
    public File getFile(Context context) {
        if (!TextUtils.isEmpty(fileName)) {
            ContextWrapper cw = new ContextWrapper(context);
            File directory = cw.getDir("documents", Context.MODE_PRIVATE);
            return new File(directory, fileName);
        } else {
            return null;
        }
    }

    /**
     * Returns every checklist item of the visit that refers to this document, copied into a
     * modifiable ArrayList so callers can narrow it with retainAll; a null visit gives an empty
     * list.
     */
    public List<ChecklistItem> getChecklistitemsForVisit(Visit visit) {
        List<ChecklistItem> filteredChecklistItems = new ArrayList<>();
        if (visit != null) {
            RealmResults<ChecklistItem> checklistItems = visit.getChecklistItems().where().equalTo("docId", this.getId()).findAll();
            filteredChecklistItems = new ArrayList<>(checklistItems);
        }
        return filteredChecklistItems;
    }

    /**
     * status must be non-null. The value undefined also matches items whose status was never set,
     * so both a null status and the literal undefined count as a match.
     */
    public List<ChecklistItem> getChecklistitemsForVisitByStatus(Visit visit, String status) {
        List<ChecklistItem> filteredChecklistItems = new ArrayList<>();

        if (visit != null) {
            RealmResults<ChecklistItem> checklistItems;
            if (status.equals("undefined")){
                checklistItems = visit.getChecklistItems().where().equalTo("docId", this.getId()).beginGroup().isNull("status").or().equalTo("status", status).endGroup().findAll();
            } else {
                checklistItems = visit.getChecklistItems().where().equalTo("docId", this.getId()).equalTo("status", status).findAll();
            }
            filteredChecklistItems.addAll(checklistItems);
        }
        return filteredChecklistItems;
    }

    public List<ChecklistItem> getChecklistitemsForVisitByName(Visit visit, String nameString) {
        List<ChecklistItem> filteredChecklistItems = new ArrayList<>();
        if (visit != null) {

            // Splits on a comma followed by any number of spaces; for example, wall, roof,door
            // gives wall, roof and door.
            List<String> nameList = Arrays.asList(nameString.split(",[ ]*"));

            // Builds the query docId == id AND (name contains term1 OR name contains term2 ...),
            // with each term matched ignoring case, so an item matches when its name contains any
            // one of the terms.
            RealmQuery<ChecklistItem> query = visit.getChecklistItems().where().equalTo("docId", this.getId()).beginGroup();
            for (int i = 0; i < nameList.size(); i++) {
                if (i > 0) {
                    query.or();
                }
                query.contains("name", nameList.get(i), Case.INSENSITIVE);
            }
            query.endGroup();
            RealmResults<ChecklistItem> checklistItems = query.findAll();
            filteredChecklistItems = new ArrayList<>(checklistItems);
        }
        return filteredChecklistItems;
    }

    /**
     * Keeps the items that have at least one responsible whose contact uuid equals the uuid of an
     * assignee in CommonListActivity.filterAssigneeList. An item with several matching
     * responsibles is added once per match; the caller only uses retainAll, which tests
     * membership, so the repeats have no effect.
     */
    @SuppressWarnings("WeakerAccess")
    private List<ChecklistItem> getChecklistitemsForVisitByContact(Visit visit, String contactString) {
        List<ChecklistItem> filteredChecklistItems = new ArrayList<>();
        if (visit != null) {
            RealmResults<ChecklistItem> checklistItems = visit.getChecklistItems().where().equalTo("docId", this.getId()).findAll();

            for (ChecklistItem checklistItem : checklistItems) {
                for (Responsible responsibleItem : checklistItem.getResponsibles()) {
                    if (responsibleItem != null && responsibleItem.getContactDetailUuid() != null) {
                        for (AssigneeModel currentCheckedPerson : CommonListActivity.filterAssigneeList) {
                            if (currentCheckedPerson.getUuid().equals(responsibleItem.getContactDetailUuid())) {

                                // One matching assignee per responsible is enough
                                filteredChecklistItems.add(checklistItem);
                                break;
                            }
                        }
                    }
                }
            }
        }
        return filteredChecklistItems;
    }

    /**
     * Keeps the items whose area name equals the name of a section in
     * CommonListActivity.filterSectionList; items without an area name never match.
     */
    @SuppressWarnings("WeakerAccess")
    private List<ChecklistItem> getChecklistitemsForVisitBySection(Visit visit, String sectionName) {
        List<ChecklistItem> filteredChecklistItems = new ArrayList<>();
        if (visit != null) {
            RealmResults<ChecklistItem> checklistItems = visit.getChecklistItems().where().equalTo("docId", this.getId()).findAll();

            for (ChecklistItem checklistItem : checklistItems) {
                String areaCheckListName = checklistItem.getAreaName();
                if (areaCheckListName == null) {
                    continue;
                }
                for (SectionModel currentCheckedSection : CommonListActivity.filterSectionList) {
                    Timber.i("--- areaCheckListName: " + areaCheckListName + "   |||| model.getName: " + currentCheckedSection.getName());
                    if (areaCheckListName.equals(currentCheckedSection.getName())) {

                        // Add to filter list only one time
                        filteredChecklistItems.add(checklistItem);
                        break;
                    }
                }
            }
        }
        return filteredChecklistItems;
    }

    /**
     * Starts from all of this document's items in the visit and intersects them with each active
     * filter, so an item survives only if it passes every filter. For example, status ok together
     * with name wall keeps the items with status ok whose name contains wall.
     */
    public List<ChecklistItem> getFilteredChecklistitemsForVisit(Visit visit) {
        List<ChecklistItem> filteredChecklistItems = getChecklistitemsForVisit(visit);

        try {
            // If the stored filters are not valid JSON, the constructor throws and the method
            // returns the unfiltered list.
            JSONObject filterParams = new JSONObject(ManagerSharedPreferences.getObservationsFilters());
            String status = "";
            String name = "";
            String contact = "";
            String section = "";
            if (filterParams.has("status")) {
                status = filterParams.getString("status");
            }
            if (filterParams.has("name")) {
                name = filterParams.getString("name");
            }
            if (filterParams.has("contact")) {
                contact = filterParams.getString("contact");
            }
            if (filterParams.has("section")) {
                section = filterParams.getString("section");
            }
            // Only these three values filter; any other status, including the empty default,
            // leaves the items unfiltered by status.
            switch (status) {
                case "not_ok":
                case "ok":
                case "undefined":
                    filteredChecklistItems.retainAll(this.getChecklistitemsForVisitByStatus(visit, status));
                    break;
            }
            if (!TextUtils.isEmpty(name)) {
                filteredChecklistItems.retainAll(getChecklistitemsForVisitByName(visit, name));
            }
            // The contact and section filters turn on when the static lists on CommonListActivity
            // hold entries, not from the values read out of the JSON.
            if (!CommonListActivity.filterAssigneeList.isEmpty()) {
                filteredChecklistItems.retainAll(getChecklistitemsForVisitByContact(visit, contact));
            }
            if (!CommonListActivity.filterSectionList.isEmpty()) {
                filteredChecklistItems.retainAll(getChecklistitemsForVisitBySection(visit, section));
            }
        } catch (JSONException e) {
            Timber.e(e);
        }

        return filteredChecklistItems;
    }
}
