/*
 * Stores a contact as a Realm object with linked sites and converts it to and from the server's
 * JSON. Incoming records pass through shared lists in Sync: jsonToRealm queues each object and
 * writes a batch once more than 140 are waiting, clearObjects gathers the uuids to keep, and
 * parseContactDetailsToRealm writes the rest on an io thread and then resets both lists. Each
 * batch upserts objects by uuid in one transaction, then deletes stored contact details absent
 * from the kept uuids. toJSON first calls clearSiteDuplicates so each site is sent once.
 */
package com.ralmetor.archisnapper5.data.models;

import android.text.TextUtils;

import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.archisnapper5.helpers.AsyncTaskChain;
import com.ralmetor.archisnapper5.utils.extensions.CommonExtensionsKt;

import io.reactivex.Completable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import io.realm.ContactDetailRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmObject;
import io.realm.RealmQuery;
import io.realm.RealmResults;
import io.realm.internal.RealmObjectProxy;
import io.realm.annotations.PrimaryKey;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The plain fields are the stored columns, and every public accessor goes through a
 * realmGet$/realmSet$ method, which a Realm proxy subclass can override to read and write the
 * database.
 */
public class ContactDetail implements RealmModel, ContactDetailRealmProxyInterface {

    private int contactDetailId;
    private int contactDetailTypeId;
    /**
     * Sort key that ContactDetailComparator uses first, before the name.
     */
    private int contactDetailTypePosition;
    /**
     * The uuid is the key for every lookup, upsert, duplicate check and delete in this class.
     */
    @PrimaryKey
    private String uuid;
    private String name;
    private String email;
    private String secondaryType;
    private String cellphoneNumber;
    private String contactDetailType;
    private String companyName;
    private Date createdAt;
    private Date updatedAt;
    /**
     * Set to true for every record parsed from server JSON in parseJsonToRealm.
     */
    private boolean uploaded;

    /**
     * updateSites and addSite only put managed sites here, and toJSON sends their ids.
     */
    private RealmList<Site> sites;

    //Relations
    private RealmList<Responsible> responsibles;
    private RealmList<VisitContactDetail> visitContactDetails;

    /**
     * When the instance is a generated Realm proxy, its object context is injected before any
     * field access.
     */
    public ContactDetail() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getContactDetailId() {
        return realmGet$contactDetailId();
    }

    public void setContactDetailId(int contactDetailId) {
        realmSet$contactDetailId(contactDetailId);
    }

    public int getContactDetailTypeId() {
        return realmGet$contactDetailTypeId();
    }

    public void setContactDetailTypeId(int contactDetailTypeId) {
        realmSet$contactDetailTypeId(contactDetailTypeId);
    }

    public int getContactDetailTypePosition() {
        return realmGet$contactDetailTypePosition();
    }

    public void setContactDetailTypePosition(int contactDetailTypePosition) {
        realmSet$contactDetailTypePosition(contactDetailTypePosition);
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

    public String getEmail() {
        return realmGet$email();
    }

    public void setEmail(String email) {
        realmSet$email(email);
    }

    public String getSecondaryType() {
        return realmGet$secondaryType();
    }

    public void setSecondaryType(String secondaryType) {
        realmSet$secondaryType(secondaryType);
    }

    public String getCellphoneNumber() {
        return realmGet$cellphoneNumber();
    }

    public void setCellphoneNumber(String cellphoneNumber) {
        realmSet$cellphoneNumber(cellphoneNumber);
    }

    public String getContactDetailType() {
        return realmGet$contactDetailType();
    }

    public void setContactDetailType(String contactDetailType) {
        realmSet$contactDetailType(contactDetailType);
    }

    public String getCompanyName() {
        return realmGet$companyName();
    }

    public void setCompanyName(String companyName) {
        realmSet$companyName(companyName);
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

    public RealmList<Site> getSites() {

        return realmGet$sites();
    }

    public void setSites(RealmList<Site> sites) {
        realmSet$sites(sites);
    }

    /**
     * Replaces the site list with managed copies of the given sites, so on a managed contact it
     * must run inside a Realm write transaction. A null or empty list returns early and keeps the
     * current sites rather than clearing them.
     */
    public void updateSites(List<Site> newSiteList, Realm realm) {
        if (CommonExtensionsKt.isNullOrEmpty(newSiteList)) {
            return;
        }
        RealmList<Site> refreshedSites = new RealmList<>(newSiteList.toArray(new Site[newSiteList.size()]));
        RealmList<Site> managedSites = new RealmList<>();
        // Unmanaged sites are replaced by their stored copy with the same uuid
        for (Site refreshedSite : refreshedSites) {
            // Example: input [managed A, unmanaged B with a stored copy, unmanaged C without one]
            // yields [A, stored B], in input order.
            if (RealmObject.isManaged(refreshedSite)) {
                managedSites.add(refreshedSite);
            } else {
                // findFirst returns null when no stored site has this uuid, and such a site is
                // skipped.
                Site storedSite = realm.where(Site.class)
                        .equalTo("uuid", refreshedSite.getUuid())
                        .findFirst();
                if (storedSite != null) {
                    managedSites.add(storedSite);
                }
            }
        }


        // The new list is swapped in only here, so the old one stays in place until the new one is
        // fully built.
        setSites(managedSites);
    }

    public RealmList<Responsible> getResponsibles() {
        return realmGet$responsibles();
    }

    public void setResponsibles(RealmList<Responsible> responsibles) {
        realmSet$responsibles(responsibles);
    }

    public RealmList<VisitContactDetail> getVisitContactDetails() {
        return realmGet$visitContactDetails();
    }

    public void setVisitContactDetails(RealmList<VisitContactDetail> visitContactDetails) {
        realmSet$visitContactDetails(visitContactDetails);
    }

    public void addSite(Site homeSite, Realm realm) {
        // A site that is already linked or is not stored in Realm is ignored, so repeated calls
        // with the same site add it once.
        if (!realmGet$sites().contains(homeSite) && RealmObject.isManaged(homeSite)) {
            realmGet$sites().add(homeSite);
        }
    }
    /**
     * Returns the API path for contact details, read from AppConstants.
     */
    public static String getSyncPath() {
        return AppConstants.getApiContactDetailIndex();
    }

    /**
     * Returns true, unlike ContactDetailType, marking contact details as fetched in pages.
     */
    public static boolean hasPaginatedSync() {
        return true;
    }

    // Keeps only one site per uuid in the site list
    private void clearSiteDuplicates(){
        // Opens its own default Realm and closes it after the transaction, and the site list is
        // read and replaced inside that write.
        Realm realm = Realm.getDefaultInstance();
        ContactDetail thisProxy = this;
        realm.executeTransaction(r -> {
            RealmList<Site> distinctSites = new RealmList<>();
            // The query runs on the list itself, so distinct on uuid only looks at sites linked to
            // this contact and keeps one per uuid.
            RealmResults<Site> filteredResults = thisProxy.getSites().where().distinct("uuid");
            distinctSites.addAll(filteredResults);
            thisProxy.setSites(distinctSites);
        });
        realm.close();
    }

    /**
     * Builds the upload body, but writes to Realm first through clearSiteDuplicates, so each call
     * runs a transaction.
     */
    public JSONObject toJSON() {
        JSONObject jsonParam = new JSONObject();
        clearSiteDuplicates();
        JSONArray siteJsonArray = new JSONArray();
        RealmList<Site> sites = getSites();
        try {
            // Only each site's id is sent. Example: linked sites with ids 4 and 7 give
            // [{"site_id":4},{"site_id":7}].
            for (Site site : sites) {
                JSONObject siteJson = new JSONObject();
                siteJson.put("site_id", site.getId());
                siteJsonArray.put(siteJson);
            }
            // JSONObject.put with a null value removes the key, so empty profile fields are left
            // out of the body rather than sent as null.
            jsonParam.put("uuid", getUuid());
            jsonParam.put("name", getName());
            jsonParam.put("email", getEmail());
            jsonParam.put("secondary_type", getSecondaryType());
            jsonParam.put("cellphone_number", getCellphoneNumber());
            jsonParam.put("contact_detail_type", getContactDetailType());
            jsonParam.put("company_name", getCompanyName());
            jsonParam.put("sites", siteJsonArray);
        } catch (JSONException e) {
            // A JSONException ends filling early, and the partly built object is still returned.
            e.printStackTrace();
        }
        return jsonParam;
    }

    // Buffers the JSON and writes it in batches; always returns null
    public static ContactDetail jsonToRealm(final JSONObject jsonObject, Realm realm) {

        // The buffer is shared static state in Sync and is created lazily for the first object of
        // a batch.
        if (Sync.contactDetailJsonList == null) {
            Sync.contactDetailJsonList = new ArrayList<>();
        }
        Sync.contactDetailJsonList.add(jsonObject);

        // Example: the 141st queued object triggers a synchronous write of all 141 on the calling
        // thread, including any clear-id deletion, and the next call starts a fresh list.
        if (Sync.contactDetailJsonList != null && Sync.contactDetailJsonList.size() > 140) {
            parseJsonToRealmAsync();
            Sync.contactDetailJsonList = null;
        }

        return null;
    }

    /**
     * Writes whatever is still queued after the last page. With no queued objects it returns at
     * once and leaves any gathered clear ids in place.
     */
    public static void parseContactDetailsToRealm(AsyncTaskChain.OnTaskDone onTaskDone) {

        if (Sync.contactDetailJsonList == null) {
            return;
        }

        // The write runs on an io thread, and both shared lists are reset on the main thread only
        // after it completes.
        Completable.fromAction(() -> parseJsonToRealmAsync())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(() -> {
                    Sync.contactDetailJsonList = null;
                    Sync.contactDetailClearIds = null;
                });
    }

    // Stores the buffered contact details and deletes those whose uuid is not in the clear id list
    private static void parseJsonToRealmAsync() {
        // Opens a Realm on the current thread, so it works both from the io thread and from
        // jsonToRealm's caller, and closes it once the transaction ends.
        Realm asyncRealm = Realm.getDefaultInstance();
        asyncRealm.executeTransaction(realm -> {
            // All queued objects and the delete go in one transaction, so a batch is committed
            // together.
            for (JSONObject jsonObject : Sync.contactDetailJsonList) {
                parseJsonToRealm(jsonObject, realm);
            }

            if (Sync.contactDetailClearIds != null && !Sync.contactDetailClearIds.isEmpty()) {
                RealmQuery<ContactDetail> realmQuery = realm.where(ContactDetail.class);
                // The clear ids are copied to a String array because RealmQuery.in takes an array.
                String[] array = new String[Sync.contactDetailClearIds.size()];
                int i = 0;
                for (String id : Sync.contactDetailClearIds) {
                    array[i] = id;
                    i++;
                }
                // Objects written earlier in this same transaction are deleted too if their uuid
                // is not among the clear ids.
                realmQuery.not().in("uuid", array);
                realmQuery.findAll().deleteAllFromRealm();
            }
            // Reset even when the list was empty, so clear ids never carry over to the next batch.
            Sync.contactDetailClearIds = null;
        });

        asyncRealm.close();
    }

    /**
     * Upserts one server object, and fields that are missing or null in the JSON keep their stored
     * values.
     */
    private static void parseJsonToRealm(final JSONObject jsonObject, Realm realm) {
        try {
            // getString throws when uuid is missing, and the catch below then skips the whole
            // object.
            ContactDetail contactDetail = realm.where(ContactDetail.class)
                    .equalTo("uuid", jsonObject.getString("uuid"))
                    .findFirst();

            if (contactDetail == null) {
                contactDetail = new ContactDetail();
                if (jsonObject.has("uuid") && !jsonObject.isNull("uuid")) {
                    contactDetail.setUuid(jsonObject.getString("uuid"));
                }
            }

            if (jsonObject.has("contact_detail_id") && !jsonObject.isNull("contact_detail_id")) {
                contactDetail.setContactDetailId(jsonObject.getInt("contact_detail_id"));
            }

            if (jsonObject.has("contact_detail_type_id") && !jsonObject.isNull("contact_detail_type_id")) {
                contactDetail.setContactDetailTypeId(jsonObject.getInt("contact_detail_type_id"));
            }

            if (jsonObject.has("contact_detail_type_position") && !jsonObject.isNull("contact_detail_type_position")) {
                contactDetail.setContactDetailTypePosition(jsonObject.getInt("contact_detail_type_position"));
            }

            if (jsonObject.has("name") && !jsonObject.isNull("name")) {
                contactDetail.setName(jsonObject.getString("name"));
            }

            if (jsonObject.has("email") && !jsonObject.isNull("email")) {
                contactDetail.setEmail(jsonObject.getString("email"));
            }

            if (jsonObject.has("secondary_type") && !jsonObject.isNull("secondary_type")) {
                contactDetail.setSecondaryType(jsonObject.getString("secondary_type"));
            }

            if (jsonObject.has("cellphone_number") && !jsonObject.isNull("cellphone_number")) {
                contactDetail.setCellphoneNumber(jsonObject.getString("cellphone_number"));
            }

            if (jsonObject.has("contact_detail_type") && !jsonObject.isNull("contact_detail_type")) {
                contactDetail.setContactDetailType(jsonObject.getString("contact_detail_type"));
            }

            if (jsonObject.has("company_name") && !jsonObject.isNull("company_name")) {
                contactDetail.setCompanyName(jsonObject.getString("company_name"));
            }
            // Records from the server are marked uploaded, overwriting any local value.
            contactDetail.setUploaded(true);

            // One format from AppConstants parses both timestamps.
            SimpleDateFormat simpleDateFormat = AppConstants.getServerDateFormat();

            if (jsonObject.has("created_at") && !jsonObject.isNull("created_at")) {
                contactDetail.setCreatedAt(simpleDateFormat.parse(jsonObject.getString("created_at")));
            }

            if (jsonObject.has("updated_at") && !jsonObject.isNull("updated_at")) {
                contactDetail.setUpdatedAt(simpleDateFormat.parse(jsonObject.getString("updated_at")));
            }

            // A date that fails to parse jumps to the ParseException catch, so this upsert is not
            // reached for that object.
            realm.copyToRealmOrUpdate(contactDetail);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only gathers uuids to keep, and the delete happens later in parseJsonToRealmAsync. Repeated
     * calls append, and duplicate uuids do not change the later in() query.
     */
    public static void clearObjects(ArrayList<String> uuidList, Realm realm) {
        if (Sync.contactDetailClearIds == null) {
            Sync.contactDetailClearIds = new ArrayList<>();
        }
        Sync.contactDetailClearIds.addAll(uuidList);
    }

    /**
     * Joins the non-empty company name, contact type and secondary type with ", ", adding a
     * separator only after an earlier non-empty part.
     */
    public String getJobDescription() {
        StringBuilder jobBuilder = new StringBuilder();

        if (!TextUtils.isEmpty(getCompanyName())) {
            jobBuilder.append(getCompanyName());
        }

        if (!TextUtils.isEmpty(getContactDetailType())) {
            if (!TextUtils.isEmpty(getCompanyName())) {
                jobBuilder.append(", ");
            }
            jobBuilder.append(getContactDetailType());
        }

        // Example: company empty, type "Architect" and secondary "Lead" give "Architect, Lead".
        // All three empty give an empty string.
        if (!TextUtils.isEmpty(getSecondaryType())) {
            if (!TextUtils.isEmpty(getContactDetailType()) || !TextUtils.isEmpty(getCompanyName())) {
                jobBuilder.append(", ");
            }
            jobBuilder.append(getSecondaryType());
        }

        return jobBuilder.toString();
    }

    /**
     * Orders by contactDetailTypePosition ascending, then by name with case-sensitive
     * String.compareTo.
     */
    public static class ContactDetailComparator implements Comparator<ContactDetail> {
        @Override
        public int compare(final ContactDetail o1, final ContactDetail o2) {

            if (o1.getContactDetailTypePosition() == o2.getContactDetailTypePosition()) {
                // If either name is null or empty, two contacts at the same position compare as
                // equal.
                if (!TextUtils.isEmpty(o1.getName()) && !TextUtils.isEmpty(o2.getName())) {
                    return o1.getName().compareTo(o2.getName());
                }
                return 0;
            } else {
                // Integer.compareTo avoids the overflow that subtracting the two positions could
                // cause. Example: positions 1 and 3 give a negative result.
                return Integer.valueOf(o1.getContactDetailTypePosition()).compareTo(o2.getContactDetailTypePosition());
            }
        }
    }

    @Override
    public String toString() {
        // Includes the related lists, so their own toString output is built as well.
        return "ContactDetail{" +
                "contactDetailId=" + realmGet$contactDetailId() +
                ", contactDetailTypeId=" + realmGet$contactDetailTypeId() +
                ", contactDetailTypePosition=" + realmGet$contactDetailTypePosition() +
                ", uuid='" + realmGet$uuid() + '\'' +
                ", name='" + realmGet$name() + '\'' +
                ", email='" + realmGet$email() + '\'' +
                ", secondaryType='" + realmGet$secondaryType() + '\'' +
                ", cellphoneNumber='" + realmGet$cellphoneNumber() + '\'' +
                ", contactDetailType='" + realmGet$contactDetailType() + '\'' +
                ", companyName='" + realmGet$companyName() + '\'' +
                ", createdAt=" + realmGet$createdAt() +
                ", updatedAt=" + realmGet$updatedAt() +
                ", uploaded=" + realmGet$uploaded() +
                ", sites=" + realmGet$sites() +
                ", responsibles=" + realmGet$responsibles() +
                ", visitContactDetails=" + realmGet$visitContactDetails() +
                '}';
    }

    /**
     * The realmGet$ and realmSet$ methods from here on read and write the plain fields. The public
     * accessors route through them so a Realm proxy can replace them.
     */
    @Override
    public String realmGet$cellphoneNumber() {
        return cellphoneNumber;
    }

    @Override
    public String realmGet$companyName() {
        return companyName;
    }

    @Override
    public int realmGet$contactDetailId() {
        return contactDetailId;
    }

    @Override
    public String realmGet$contactDetailType() {
        return contactDetailType;
    }

    @Override
    public int realmGet$contactDetailTypeId() {
        return contactDetailTypeId;
    }

    @Override
    public int realmGet$contactDetailTypePosition() {
        return contactDetailTypePosition;
    }

    @Override
    public Date realmGet$createdAt() {
        return createdAt;
    }

    @Override
    public String realmGet$email() {
        return email;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public RealmList realmGet$responsibles() {
        return responsibles;
    }

    @Override
    public String realmGet$secondaryType() {
        return secondaryType;
    }

    @Override
    public RealmList realmGet$sites() {
        return sites;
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
    public RealmList realmGet$visitContactDetails() {
        return visitContactDetails;
    }

    @Override
    public void realmSet$cellphoneNumber(String cellphoneNumber) {
        this.cellphoneNumber = cellphoneNumber;
    }

    @Override
    public void realmSet$companyName(String companyName) {
        this.companyName = companyName;
    }

    @Override
    public void realmSet$contactDetailId(int contactDetailId) {
        this.contactDetailId = contactDetailId;
    }

    @Override
    public void realmSet$contactDetailType(String contactDetailType) {
        this.contactDetailType = contactDetailType;
    }

    @Override
    public void realmSet$contactDetailTypeId(int contactDetailTypeId) {
        this.contactDetailTypeId = contactDetailTypeId;
    }

    @Override
    public void realmSet$contactDetailTypePosition(int contactDetailTypePosition) {
        this.contactDetailTypePosition = contactDetailTypePosition;
    }

    @Override
    public void realmSet$createdAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    @Override
    public void realmSet$email(String email) {
        this.email = email;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }

    @Override
    public void realmSet$responsibles(RealmList responsibles) {
        this.responsibles = responsibles;
    }

    @Override
    public void realmSet$secondaryType(String secondaryType) {
        this.secondaryType = secondaryType;
    }

    @Override
    public void realmSet$sites(RealmList sites) {
        this.sites = sites;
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

    @Override
    public void realmSet$visitContactDetails(RealmList visitContactDetails) {
        this.visitContactDetails = visitContactDetails;
    }
}
