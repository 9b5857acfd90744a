/*
 * Realm model linking a `Visit` to a `ContactDetail`, both by uuid strings and by direct object
 * links. `jsonToRealm` upserts a record from server JSON. It falls back to the current visit's
 * uuid when none is given, resolves the `ContactDetail` by uuid and adds the record to both sides'
 * lists without duplicates. `cloneVisitContactDetail` builds an unsaved copy for a cloned visit,
 * and `toJSON` writes the three uuids back. Getters and setters go through the
 * `realmGet$`/`realmSet$` accessors.
 */
package com.ralmetor.archisnapper5.data.models;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.VisitContactDetailRealmProxyInterface;
import io.realm.annotations.Index;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.RealmClass;
import io.realm.annotations.Required;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

@RealmClass
public class VisitContactDetail implements RealmModel, VisitContactDetailRealmProxyInterface {

    /**
     * `copyToRealmOrUpdate` matches existing rows by this key, so saving a record with a known
     * uuid replaces that row.
     */
    @PrimaryKey
    @Index
    private String uuid;

    @Required
    private String visitUuid;
    @Required
    private String contactDetailUuid;

    /**
     * The object links duplicate the uuid fields; `jsonToRealm` and `cloneVisitContactDetail` set
     * both forms together.
     */
    private Visit visit;

    private ContactDetail contactDetail;

    public VisitContactDetail() {
        // Only a Realm proxy instance injects its object context; a plain `new` instance stays
        // unmanaged until copied into Realm.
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

    public String getVisitUuid() {
        return realmGet$visitUuid();
    }

    public void setVisitUuid(String visitUuid) {
        realmSet$visitUuid(visitUuid);
    }

    public String getContactDetailUuid() {
        return realmGet$contactDetailUuid();
    }

    public void setContactDetailUuid(String contactDetailUuid) {
        realmSet$contactDetailUuid(contactDetailUuid);
    }

    public Visit getVisit() {
        return realmGet$visit();
    }

    public void setVisit(Visit visit) {
        realmSet$visit(visit);
    }

    public ContactDetail getContactDetail() {
        return realmGet$contactDetail();
    }

    public void setContactDetail(ContactDetail contactDetail) {
        realmSet$contactDetail(contactDetail);
    }

    /**
     * When a realm is passed, it must already be in a transaction, since `copyToRealmOrUpdate` and
     * list edits require one. `currentVisit` must be non-null. The returned object is the managed
     * copy.
     */
    public static VisitContactDetail jsonToRealm(JSONObject jsonObject, Realm realm, Site site, Visit currentVisit) throws JSONException {
        // without a given realm, open one with its own transaction and close it at the end
        boolean createRealm = realm == null;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
        }
        try {

        // `getString` throws `JSONException` when "uuid" is absent, so a record without a uuid
        // fails here and is not saved.
        VisitContactDetail visitContactDetail = realm.where(VisitContactDetail.class).equalTo("uuid", jsonObject.getString("uuid")).findFirst();

        if (visitContactDetail == null) {
            visitContactDetail = new VisitContactDetail();
            if (jsonObject.has("uuid") && !jsonObject.isNull("uuid"))
                visitContactDetail.setUuid(jsonObject.getString("uuid"));
        }


        // This stays null when "contact_detail_uuid" is missing: `getString` throws, the catch
        // swallows it, and the `ContactDetail` lookup and linking are skipped.
        String contactDetailUuid = null;

        try {
            if (jsonObject.has("visit_uuid") && !jsonObject.isNull("visit_uuid"))
                visitContactDetail.setVisitUuid(jsonObject.getString("visit_uuid"));

            if (jsonObject.has("contact_detail_uuid") && !jsonObject.isNull("contact_detail_uuid"))
                visitContactDetail.setContactDetailUuid(jsonObject.getString("contact_detail_uuid"));

            contactDetailUuid = jsonObject.getString("contact_detail_uuid");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A JSON object without "visit_uuid" takes the uuid of `currentVisit`, so the required
        // field is filled either way.
        if (visitContactDetail.getVisitUuid() == null)
            visitContactDetail.setVisitUuid(currentVisit.getUuid());
        visitContactDetail.setVisit(currentVisit);

        ContactDetail contactDetail = null;

        if (contactDetailUuid != null)
            contactDetail = realm.where(ContactDetail.class).equalTo("uuid", contactDetailUuid).findFirst();

        if (contactDetail != null) {
            visitContactDetail.setContactDetail(contactDetail);
        }

        // From here on the variable holds the managed copy, which the list membership checks below
        // query by uuid.
        visitContactDetail = realm.copyToRealmOrUpdate(visitContactDetail);

        // The uuid check keeps the visit's list free of duplicates when the same JSON is applied
        // twice.
        if (currentVisit.getVisitContactDetails().where().equalTo("uuid", visitContactDetail.getUuid()).findFirst() == null) {
            currentVisit.getVisitContactDetails().add(visitContactDetail);
        }

        if (contactDetail != null) {
            // Adds the back-link on the contact side, guarded the same way against duplicates.
            if (contactDetail.getVisitContactDetails().where().equalTo("uuid", visitContactDetail.getUuid()).findFirst() == null)
                contactDetail.getVisitContactDetails().add(visitContactDetail);
            realm.copyToRealmOrUpdate(contactDetail);
        }

        // Commit only a realm opened here.
        if (createRealm) {
            realm.commitTransaction();
        }

        return visitContactDetail;
        } finally {
            // Close only a realm opened here; an uncommitted transaction is cancelled first.
            if (createRealm) {
                if (realm.isInTransaction())
                    realm.cancelTransaction();
                realm.close();
            }
        }
    }

    /**
     * Gives the copy a fresh random uuid and points it at the cloned visit, while keeping the
     * original contact detail. The result is unmanaged and is not written to Realm here.
     */
    public static VisitContactDetail cloneVisitContactDetail(Visit clonedVisit, VisitContactDetail originalVisitContactDetail) {
        VisitContactDetail newVisitContactDetail = new  VisitContactDetail();
        newVisitContactDetail.setUuid(UUID.randomUUID().toString());
        newVisitContactDetail.setVisit(clonedVisit);
        newVisitContactDetail.setVisitUuid(clonedVisit.getUuid());
        newVisitContactDetail.setContactDetail(originalVisitContactDetail.getContactDetail());
        newVisitContactDetail.setContactDetailUuid(originalVisitContactDetail.getContactDetailUuid());
        return newVisitContactDetail;
    }

    /**
     * Only the three uuid strings are sent. A `JSONException` is printed and yields a partly
     * filled object.
     */
    public JSONObject toJSON() {

        JSONObject visitContactDetailJSON = new JSONObject();

        try {
            visitContactDetailJSON.put("uuid", getUuid());
            visitContactDetailJSON.put("visit_uuid", getVisitUuid());
            visitContactDetailJSON.put("contact_detail_uuid", getContactDetailUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return visitContactDetailJSON;
    }

    /**
     * These accessors read and write the plain fields; on a managed object, Realm's generated
     * proxy subclass overrides them to use the database.
     */
    @Override
    public ContactDetail realmGet$contactDetail() {
        return contactDetail;
    }

    @Override
    public String realmGet$contactDetailUuid() {
        return contactDetailUuid;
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
    public String realmGet$visitUuid() {
        return visitUuid;
    }

    @Override
    public void realmSet$contactDetail(ContactDetail contactDetail) {
        this.contactDetail = contactDetail;
    }

    @Override
    public void realmSet$contactDetailUuid(String contactDetailUuid) {
        this.contactDetailUuid = contactDetailUuid;
    }

    @Override
    public void realmSet$uuid(String uuid) {
        this.uuid = uuid;
    }

    @Override
    public void realmSet$visit(Visit visit) {
        this.visit = visit;
    }

    @Override
    public void realmSet$visitUuid(String visitUuid) {
        this.visitUuid = visitUuid;
    }
}
