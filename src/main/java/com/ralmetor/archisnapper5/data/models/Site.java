/*
 * Maps a site between the server's JSON and the Realm database, and builds display strings from
 * its address fields. jsonToRealm imports one site by upserting it on uuid. It replaces the site's
 * areas, documents, notes and pictures with those in the JSON, and parks the raw visits array in
 * the shared Sync.mapVisit map. setVisitsToProjects later writes the parked arrays onto sites as
 * visitsStringJson, and parsingVisits turns a stored array into Visit rows. clearObjects and the
 * map form of setVisitsToProjects share Sync.contactSiteClearIds: ids collected first decide which
 * sites survive the later cleanup.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.Sort;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Site extends RealmObject{

    /**
     * Realm upserts and every lookup in this class match on uuid, and equals and hashCode compare
     * only this value.
     */
    @PrimaryKey
    private String uuid;
    /**
     * Set only when a site is first created from JSON, so re-importing an existing site keeps its
     * stored id; area cleanup and visit queries match on this id rather than on uuid.
     */
    private int siteId;
    private String uniqueId;
    private String name;
    private String desc;
    private String street;
    private String city;
    private String country;
    private RealmList<Area> areas;
    private Date createdAt;
    private Date updatedAt;
    private Date siteOrRelatedUpdatedAt;

    private String postalCode;
    private String additionalInfo;
    private String additionalInfo2;
    private String additionalInfo3;
    private String additionalInfo4;
    private String additionalInfo5;
    private String duc;

    /**
     * Holds the server's visits array as raw JSON text until parsingVisits converts it into Visit
     * rows.
     */
    private String visitsStringJson = null;

    /**
     * jsonToRealm sets this to true for every site that reaches that step of the import, marking
     * it as coming from the server.
     */
    private boolean uploaded;

    private RealmList<Visit> visits;
    private RealmList<ContactDetail> contactDetails;
    private RealmList<SiteNote> siteNotes;
    private RealmList<Document> documents;
    private RealmList<SitePicture> sitePictures;

    public boolean isUploaded() {
        return uploaded;
    }

    public String getDuc() { return duc; }

    public void setDuc(String initValue) {
        this.duc = initValue;
    }

    public void setContactDetails(RealmList<ContactDetail> contactDetails) {
        this.contactDetails = contactDetails;
    }

    public RealmList<SiteNote> getSiteNotesR() {
        return siteNotes;
    }

    public void setSiteNote(RealmList<SiteNote> siteNote) {
        this.siteNotes = siteNote;
    }

    public Site()
    {
        super();
        this.visitsStringJson = null;
    }

    public RealmList<SitePicture> getSitePictures() {
        return sitePictures;
    }

    public RealmList<Document> getDocsR() {
        return documents;
    }

    public void setDocsR(RealmList<Document> list) {
        documents = list;
    }

    public RealmList<Visit> getVisitsR() {
        return visits;
    }

    /**
     * Returns the visits whose alwaysEditable flag is false, which excludes the one
     * getAlwaysEditableVisit returns.
     */
    public RealmResults<Visit> getReportsOnly() {
        return visits.where()
                .equalTo("alwaysEditable", false)
                .findAll();
    }

    /**
     * Counts the checklist items of the always-editable visit, or returns 0 when the site has no
     * such visit.
     */
    public int getObservationsCount() {
        if (getAlwaysEditableVisit() != null) {
            return getAlwaysEditableVisit().getChecklistItems().size();
        }
        return 0;
    }

    /**
     * findFirst returns the first match if several visits carry the flag, and null if none do.
     */
    public Visit getAlwaysEditableVisit() {
        return visits.where()
                .equalTo("alwaysEditable", true)
                .findFirst();
    }

    public void setVisitsR(RealmList<Visit> visits) {
        this.visits = visits;
    }

    public RealmList<Area> getAreasR() {
        return areas;
    }

    public void setAreasR(RealmList<Area> areas) {
        this.areas = areas;
    }

    public int getId() { return siteId; }

    public void setId(int initValue) {
        this.siteId = initValue;
    }

    public String getAdditionalInfo() {
        return additionalInfo;
    }

    public String getUniqueId() { return uniqueId; }

    public String getName() {
        return name;
    }

    public String getDesc() {
        return desc;
    }

    public String getAdditionalInfo2() {
        return additionalInfo2;
    }

    public String getAdditionalInfo3() {
        return additionalInfo3;
    }

    public String getAdditionalInfo4() {
        return additionalInfo4;
    }

    public String getAdditionalInfo5() {
        return additionalInfo5;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public String getCity() {
        return city;
    }

    public String getCountry() {
        return country;
    }

    public String getStreet() {
        return street;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public String getUuid() { return uuid; }

    public Date getSiteOrRelatedUpdatedAt() {
        return siteOrRelatedUpdatedAt;
    }

    public RealmList<ContactDetail> getContactDetails() {
        return contactDetails;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setDesc(String desc) { this.desc = desc; }

    public void setStreet(String street) {
        this.street = street;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setUniqueId(String uniqueId) {
        this.uniqueId = uniqueId;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public void setAdditionalInfo(String initValue) {
        this.additionalInfo = initValue;
    }

    public void setAdditionalInfo2(String additionalInfo2) {
        this.additionalInfo2 = additionalInfo2;
    }

    public void setAdditionalInfo3(String additionalInfo3) {
        this.additionalInfo3 = additionalInfo3;
    }

    public void setAdditionalInfo4(String additionalInfo4) {
        this.additionalInfo4 = additionalInfo4;
    }

    public void setAdditionalInfo5(String additionalInfo5) {
        this.additionalInfo5 = additionalInfo5;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public String getVisitsStringJson() {
        return visitsStringJson;
    }

    public void setVisitsStringJson(String projectsJson) {
        this.visitsStringJson = projectsJson;
    }
    public static String getSyncPath() {
        return AppConstants.getApiSiteIndex();
    }

    /**
     * Pass a realm that is already in a transaction, or null to have the method open the default
     * instance and begin one. Either way the method commits and closes that realm before
     * returning, so a caller must not reuse it afterwards. Returns the managed copy of the site.
     */
    public static Site jsonToRealm(JSONObject $json, Realm $realm) throws JSONException {
        Timber.i("--- Site jsonToRealm: " + $json);
        Realm realm;
        if ($realm == null) {
            realm = Realm.getDefaultInstance();
            if (!realm.isInTransaction()) {
                realm.beginTransaction();
            }
        } else {
            realm = $realm;
        }

        try {
        // getString throws when uuid is absent; the outer catch then cancels and closes a
        // self-opened realm before rethrowing.
        Site site = realm.where(Site.class).equalTo("uuid", $json.getString("uuid")).findFirst();
        if (site == null) {
            // A new site only gets uuid and site_id; an existing one keeps both and is updated in
            // place below.
            site = new Site();
            if ($json.has("uuid") &&  !$json.isNull("uuid")) {
                site.setUuid($json.getString("uuid"));
            }
            if ($json.has("site_id") &&  !$json.isNull("site_id")) {
                site.setId($json.getInt("site_id"));
            }
        }

        try {
            // Each field is overwritten only when its key is present and non-null, so an absent
            // key leaves the stored value unchanged.
            if ($json.has("name") &&  !$json.isNull("name")) {
                site.setName($json.getString("name"));
            }
            if ($json.has("city") &&  !$json.isNull("city")) {
                site.setCity($json.getString("city"));
            }
            if ($json.has("description") &&  !$json.isNull("description")) {
                site.setDesc($json.getString("description"));
            }
            if ($json.has("street") &&  !$json.isNull("street")) {
                site.setStreet($json.getString("street"));
            }
            if ($json.has("country") &&  !$json.isNull("country")) {
                site.setCountry($json.getString("country"));
            }
            if ($json.has("unique_id") &&  !$json.isNull("unique_id")) {
                site.setUniqueId($json.getString("unique_id"));
            }
            if ($json.has("postal_code") &&  !$json.isNull("postal_code")) {
                site.setPostalCode($json.getString("postal_code"));
            }
            if ($json.has("additional_info") &&  !$json.isNull("additional_info")) {
                site.setAdditionalInfo($json.getString("additional_info"));
            }
            if ($json.has("additional_info_2") &&  !$json.isNull("additional_info_2")) {
                site.setAdditionalInfo2($json.getString("additional_info_2"));
            }
            if ($json.has("additional_info_3") &&  !$json.isNull("additional_info_3")) {
                site.setAdditionalInfo3($json.getString("additional_info_3"));
            }
            if ($json.has("additional_info_4") &&  !$json.isNull("additional_info_4")) {
                site.setAdditionalInfo4($json.getString("additional_info_4"));
            }
            if ($json.has("additional_info_5") &&  !$json.isNull("additional_info_5")) {
                site.setAdditionalInfo5($json.getString("additional_info_5"));
            }
            if ($json.has("duc") &&  !$json.isNull("duc")) {
                site.setDuc($json.getString("duc"));
            }

            /** collect visits for later sync */
            if (Sync.mapVisit == null) {
                Sync.mapVisit = new HashMap<String, String>();
            }
            // Throws when visits is missing. The inner catch swallows it, so uploaded and the
            // three dates below are skipped but the site is still saved.
            JSONArray projectsJSONArray = $json.getJSONArray("visits");
            // The array is stored as text keyed by site uuid; setVisitsToProjects later copies it
            // onto the matching site.
            Sync.mapVisit.put($json.getString("uuid"), projectsJSONArray.toString());

            site.setUploaded(true);

            // A date that fails to parse ends this block through the ParseException catch, leaving
            // any later dates unset.
            SimpleDateFormat serverDateFormat = AppConstants.getServerDateFormat();
            if ($json.has("created_at") &&  !$json.isNull("created_at")) {
                site.setCreatedAt(serverDateFormat.parse($json.getString("created_at")));
            }
            if ($json.has("updated_at") &&  !$json.isNull("updated_at")) {
                site.setUpdatedAt(serverDateFormat.parse($json.getString("updated_at")));
            }
            if ($json.has("site_or_related_updated_at") &&  !$json.isNull("site_or_related_updated_at")) {
                site.setSiteOrRelatedUpdatedAt(serverDateFormat.parse($json.getString("site_or_related_updated_at")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }


        /** ADD and SAVE SITE */
        Site newSite = realm.copyToRealmOrUpdate(site);

        // flush the collected visits once enough sites are pending
        if (Sync.mapVisit != null && Sync.mapVisit.size() > 140) {
            // With more than 140 sites pending (e.g. the 141st import), the parked arrays are
            // written inside the current transaction and Sync.mapVisit is reset to null.
            Site.setVisitsToProjects(realm);
        }

        /** areas(AREAS) **/
        if ($json.has("areas")) {
            // From here on a JSONException, such as a non-numeric child id, leaves the method
            // before the commit and close below; a transaction opened here is cancelled first.
            JSONArray areasJsonArray = $json.getJSONArray("areas");
            List<Integer> areasIdsList = new ArrayList<>();
            for (int i = 0, c = areasJsonArray.length(); i < c; i++) {
                JSONObject areaJson = areasJsonArray.getJSONObject(i);
                // Only entries with a positive id are imported and kept; the rest are ignored and
                // do not protect a stored area from deletion.
                if (areaJson.has("id") && areaJson.getInt("id") > 0) {
                    areasIdsList.add(areaJson.getInt("id"));

                    Area.jsonToRealm(areaJson, realm, newSite);
                }
            }

            RealmQuery<Area> areasDeleteQuery = realm.where(Area.class);
            for (int id : areasIdsList) {
                // Each notEqualTo is ANDed, so kept ids [3, 7] select this site's areas with id
                // neither 3 nor 7. An empty array selects all of them.
                areasDeleteQuery = areasDeleteQuery.notEqualTo("id", id);
            }
            /** DELETE obsolete Areas by site */
            areasDeleteQuery.equalTo("site.siteId", newSite.getId());
            RealmResults<Area> rows = areasDeleteQuery.findAll();
            // Deletes the stored areas of this site that the server no longer lists.
            rows.deleteAllFromRealm();
        }

        /** docs(DOCS) **/
        if ($json.has("docs")) {
            JSONArray areasJsonArray = $json.getJSONArray("docs");
            Timber.i("--- downloadDocument docs json: " + areasJsonArray);
            List<Integer> docsIdsList = new ArrayList<>();
            for (int i = 0, c = areasJsonArray.length(); i < c; i++) {
                JSONObject docJson = areasJsonArray.getJSONObject(i);
                if (docJson.has("id") && docJson.getInt("id") > 0) {
                    docsIdsList.add(docJson.getInt("id"));

                    // Document.jsonToRealm receives the managed site so the document is linked to
                    // it.
                    Document.jsonToRealm(docJson, realm, newSite);
                }
            }

            /** DELETE obsolete Docs by site - not in JSON */
            RealmQuery<Document> deleteQuery = realm.where(Document.class);
            for (int id : docsIdsList) {
                deleteQuery = deleteQuery.notEqualTo("id", id);
            }
            // Restricts the deletion to this site's documents, so other sites' rows with unlisted
            // ids survive.
            deleteQuery.equalTo("site.uuid", newSite.getUuid());
            RealmResults<Document> rows = deleteQuery.findAll();
            rows.deleteAllFromRealm();
        }

        /** siteNotes(siteNote) **/
        if ($json.has("site_notes")) {
            JSONArray noteJsonArray = $json.getJSONArray("site_notes");
            List<String> snIdsList = new ArrayList<>();
            for (int i = 0, c = noteJsonArray.length(); i < c; i++) {
                JSONObject skipJson = noteJsonArray.getJSONObject(i);
                // Notes are matched and kept by uuid string rather than by numeric id.
                if (skipJson.has("uuid") && skipJson.getString("uuid") != null) {
                    snIdsList.add(skipJson.getString("uuid"));

                    SiteNote.jsonToRealm(skipJson, realm, newSite);
                }
            }

            RealmQuery<SiteNote> dQ2 = realm.where(SiteNote.class);
            for (String uuid : snIdsList) {
                dQ2 = dQ2.notEqualTo("uuid", uuid);
            }
            dQ2.equalTo("site.uuid", newSite.getUuid());
            RealmResults<SiteNote> rows2 = dQ2.findAll();
            // Deletes the notes of this site whose uuid was not in the JSON.
            rows2.deleteAllFromRealm();
        }

        /** sitePictures(sitePicture) **/
        if ($json.has("site_pictures")) {
            JSONArray sitePicturesJson = $json.getJSONArray("site_pictures");
            Timber.e("--- Site jsonToRealm sitePictures: " + sitePicturesJson);
            List<String> sitePicturesIdsList = new ArrayList<>();
            for (int i = 0, c = sitePicturesJson.length(); i < c; i++) {
                JSONObject sitePictureJson = sitePicturesJson.getJSONObject(i);
                if (sitePictureJson.has("uuid") && sitePictureJson.getString("uuid") != null) {
                    sitePicturesIdsList.add(sitePictureJson.getString("uuid"));

                    // Each listed picture is upserted and linked to the managed site; the uuid
                    // list then drives the deletion below.
                    SitePicture.jsonToRealm(sitePictureJson, realm, newSite);
                }
            }

            RealmQuery<SitePicture> dQ5 = realm.where(SitePicture.class);
            for (String uuid : sitePicturesIdsList) {
                dQ5 = dQ5.notEqualTo("uuid", uuid);
            }
            dQ5.equalTo("site.uuid", newSite.getUuid());
            RealmResults<SitePicture> rows5 = dQ5.findAll();
            // Deletes the pictures of this site that the server no longer lists.
            rows5.deleteAllFromRealm();
        }

        /** save() */
        realm.copyToRealmOrUpdate(newSite);

        // Commits the transaction for both a self-opened and a caller-supplied realm.
        realm.commitTransaction();
        realm.close();

        return newSite;
        } catch (JSONException | RuntimeException e) {
            if ($realm == null) {
                if (realm.isInTransaction()) {
                    realm.cancelTransaction();
                }
                realm.close();
            }
            throw e;
        }
    }

    /** Stores the collected visits JSON on the matching sites */
    public static void setVisitsToProjects(HashMap<String, String> $mapJSON,
                                       AsyncTaskChain.OnTaskDone listener) {
        // Runs the map-based update in its own transaction on the default realm, then calls the
        // listener with null once it has finished.
        Site.setVisitsToProjects($mapJSON);
        listener.onTaskDone(null);
    }

    private static void setVisitsToProjects(final HashMap<String, String> $mapJSON) {
        // A null map skips the whole transaction, including the site deletion and the reset of
        // Sync.contactSiteClearIds.
        if ($mapJSON == null) return;

        Realm realm = Realm.getDefaultInstance();
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                for (Map.Entry<String, String> entry : $mapJSON.entrySet()) {
                    String contactId = entry.getKey();
                    // Keys are site uuids; entries without a stored site are skipped.
                    Site site = realm.where(Site.class).equalTo("uuid", contactId).findFirst();
                    if (site != null) {
                        site.setVisitsStringJson(entry.getValue());
                        realm.copyToRealmOrUpdate(site);
                    }
                }

                // delete sites that are not among the collected ids
                if (Sync.contactSiteClearIds != null && !Sync.contactSiteClearIds.isEmpty()) {
                    RealmQuery<Site> dQ3 = realm.where(Site.class);
                    // Realm's in() takes an array, so the collected list is copied into one.
                    String[] ids = new String[Sync.contactSiteClearIds.size()];
                    int idx = 0;
                    for (String which : Sync.contactSiteClearIds) {
                        ids[idx] = which;
                        idx++;
                    }
                    dQ3.not().in("uuid", ids);
                    RealmResults<Site> rows3 = dQ3.findAll();
                    rows3.deleteAllFromRealm();
                }
                // Cleared even when empty, so ids must be collected again before the next cleanup.
                Sync.contactSiteClearIds = null;

            }
        });
        realm.close();
    }

    /**
     * Must be called while realm is in a transaction. Afterwards Sync.mapVisit is null and
     * jsonToRealm starts a new map.
     */
    private static void setVisitsToProjects(Realm realm) {
        if (Sync.mapVisit == null) return;

        for (Map.Entry<String, String> entry : Sync.mapVisit.entrySet()) {
            String contactId = entry.getKey();
            Site site = realm.where(Site.class).equalTo("uuid", contactId).findFirst();
            if (site != null) {
                site.setVisitsStringJson(entry.getValue());
                realm.copyToRealmOrUpdate(site);
            }
        }
        Sync.mapVisit = null;
    }

    /**
     * Works on the site argument rather than this instance. A JSONException stops the loop, and
     * the deletion below then does not run.
     */
    public void parsingVisits(Site site, Realm realm) {
        try{
            JSONArray json = new JSONArray(site.getVisitsStringJson());
            List<String> projectIdsList = new ArrayList<>();
            for (int i = 0, c = json.length(); i < c; i++) {
                JSONObject visitFromUserJson = json.getJSONObject(i);
                if (visitFromUserJson.has("uuid") && visitFromUserJson.getString("uuid") != null) {
                    projectIdsList.add(visitFromUserJson.getString("uuid"));

                    // Each visit with a uuid is upserted against the given site, with false passed
                    // as the final argument.
                    Visit.jsonToRealm(visitFromUserJson, realm, site, false);
                }
            }

            RealmQuery<Visit> dQ1 = realm.where(Visit.class);
            for (String uuid : projectIdsList) {
                dQ1 = dQ1.notEqualTo("uuid", uuid);
            }
            // Limits deletion to this site's uploaded visits that are missing from the array, so
            // visits with uploaded false are kept.
            dQ1.equalTo("siteId", site.getId());
            dQ1.equalTo("uploaded", true);
            RealmResults<Visit> rows1 = dQ1.findAll();
            rows1.deleteAllFromRealm();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCreatedAt(Date initValue) {
        this.createdAt = initValue;
    }

    public void setUpdatedAt(Date initValue) {
        this.updatedAt = initValue;
    }

    public void setSiteOrRelatedUpdatedAt(Date initValue) {
        this.siteOrRelatedUpdatedAt = initValue;
    }

    /**
     * Joins the unique id with the non-empty street, city, country and postal code, each preceded
     * by a comma and a space. For example, A1 with street Main, an empty city and country FR gives
     * A1, Main, FR.
     */
    public String getFullDescription() {
        String add = "";
        add = getUniqueId();
        if (getStreet() != null && getStreet().length() > 0) {
            add += ", " + getStreet();
        }
        if (getCity() != null && getCity().length() > 0) {
            add += ", " + getCity();
        }
        if (getCountry() != null && getCountry().length() > 0) {
            add += ", " + getCountry();
        }
        if (getPostalCode() != null && getPostalCode().length() > 0) {
            add += ", " + getPostalCode();
        }
        return add;
    }

    /**
     * Returns street and city joined by a comma, or an empty string unless both are non-empty.
     */
    public String getAddressForGoogleMap() {
        String add = "";
        final String addressStreet = getStreet();
        final String addressCity = getCity();
        if (addressStreet != null && addressStreet.length() > 0 &&
                addressCity != null && addressCity.length() > 0) {
            add = addressStreet + ", " + addressCity;
        }
        return add;
    }
    /**
     * Starts from the description and appends each non-empty address, id and additional-info field
     * on its own line, in a fixed order.
     */
    public String getFullDescriptionMultiline() {
        String add = "";
        add = getDesc();
        if (getStreet() != null && getStreet().length() > 0) {
            add += "\n" + getStreet();
        }
        if (getCity() != null && getCity().length() > 0) {
            add += "\n" + getCity();
        }
        if (getUniqueId() != null && getUniqueId().length() > 0) {
            add += "\n" + getUniqueId();
        }
        if (getAdditionalInfo() != null && getAdditionalInfo().length() > 0) {
            add += "\n" + getAdditionalInfo();
        }
        if (getAdditionalInfo2() != null && getAdditionalInfo2().length() > 0) {
            add += "\n" + getAdditionalInfo2();
        }
        if (getAdditionalInfo3() != null && getAdditionalInfo3().length() > 0) {
            add += "\n" + getAdditionalInfo3();
        }
        if (getAdditionalInfo4() != null && getAdditionalInfo4().length() > 0) {
            add += "\n" + getAdditionalInfo4();
        }
        if (getAdditionalInfo5() != null && getAdditionalInfo5().length() > 0) {
            add += "\n" + getAdditionalInfo5();
        }
        return add;
    }

    /**
     * Reloads the site by uuid from the default realm and picks its uploaded visits that are not
     * always editable. These are sorted newest date first, and the first is returned, or null when
     * there are none.
     */
    public Visit lastVisit() {
        Realm realm = Realm.getDefaultInstance();
        final String siteHash = this.getUuid();
        Site site = realm.where(Site.class).equalTo("uuid", siteHash).findFirst();
        RealmResults<Visit> results = site.getVisitsR().where()
                .notEqualTo("alwaysEditable", true)
                .equalTo("uploaded", true)
                .findAllSorted("date", Sort.DESCENDING);
        realm.close();

        if (results.size() == 0) {
            return null;
        }
        return results.first();
    }

    public void clearOldChecklistPictures() {
        Realm realm = Realm.getDefaultInstance();

        // Selects this site's uploaded visits that are not always editable, by numeric siteId.
        RealmQuery<Visit> vQ = realm.where(Visit.class)
                .notEqualTo("alwaysEditable", true)
                .equalTo("siteId", this.getId())
                .equalTo("uploaded", true);
        // Leaves the most recent uploaded visit out, so only older visits lose their image files.
        if (lastVisit() != null) {
            vQ.notEqualTo("uuid", lastVisit().getUuid());
        }
        RealmResults<Visit> visitHistory = vQ.findAllSorted("date", Sort.DESCENDING);
        // looking each visit's history checklist
        for (int i = 0; i < visitHistory.size(); i++) {
            Visit v = visitHistory.get(i);
            RealmList<ChecklistItem> checklist = v.getChecklistItems();
            for (int j = 0; j < checklist.size(); j++) {
                ChecklistItem ci = checklist.get(j);
                RealmList<ChecklistPicture> checklistPictures = ci.getChecklistPictures();
                for (int k = 0; k < checklistPictures.size(); k++) {
                    ChecklistPicture checklistPicture = checklistPictures.get(k);
                    // Hands each checklist picture of an older visit to
                    // BasePicture.removeImageFilesFor.
                    BasePicture.removeImageFilesFor(checklistPicture);
                }
            }
            RealmList<VisitPicture> visitPictures = v.getVisitPictures();
            for (int j = 0; j < visitPictures.size(); j++) {
                VisitPicture visitPicture = visitPictures.get(j);
                // Visit-level pictures of the same older visits go through the same call.
                BasePicture.removeImageFilesFor(visitPicture);
            }
        }
        realm.close();
    }
    /**
     * Only adds the ids to Sync.contactSiteClearIds, creating the list if needed. No deletion
     * happens here; the map form of setVisitsToProjects later deletes every site not in the list.
     */
    public static void clearObjects(ArrayList<String> idsList, Realm realm) {
        if (Sync.contactSiteClearIds == null) {
            Sync.contactSiteClearIds = new ArrayList<>();
        }
        // collect only
        Sync.contactSiteClearIds.addAll(idsList);
    }

    /** Override the equals and hashCode methods to use the Site uuid */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Site site = (Site) o;
        // Two sites are equal when their uuids are equal, whatever their other fields hold.
        return this.uuid.equals(site.uuid);
    }

    @Override
    public int hashCode() {
        // Derived from uuid alone, which keeps it consistent with equals.
        return uuid.hashCode();
    }


    /** PAGINATED SYNC **/


    public static boolean hasPaginatedSync()
    {
        // Always returns true, so callers of this check treat site sync as paginated.
        return true;
    }
}
