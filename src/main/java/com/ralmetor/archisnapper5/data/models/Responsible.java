/*
 * Stores a Realm record that links a checklist item to a contact detail by uuid, with optional
 * direct object links to both. jsonToRealm imports one server JSON object. It reuses the stored
 * record with the same uuid or builds a new one, fills the uuid fields, copies it into Realm and
 * appends it to the checklist item's responsibles list once. Every getter and setter goes through
 * its realmGet$/realmSet$ pair, which a managed Realm proxy overrides to reach the stored row; an
 * unmanaged instance reads and writes the plain fields. toJSON sends back only the uuid and the
 * contact detail uuid.
 */
package com.ralmetor.archisnapper5.data.models;

import io.realm.Realm;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.ResponsibleRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import org.json.JSONException;
import org.json.JSONObject;

public class Responsible implements RealmModel, ResponsibleRealmProxyInterface {
    /**
     * Primary key: copyToRealmOrUpdate replaces the stored row with the same uuid rather than
     * adding a second one.
     */
    @PrimaryKey
    private String uuid;

    private String contactDetailUuid;
    private String checklistItemUuid;

    private ContactDetail contactDetail;
    private ChecklistItem checklistItem;

    /**
     * Only a Realm proxy subclass passes the instanceof check and needs its object context
     * injected; a plain new Responsible() stays unmanaged.
     */
    public Responsible() {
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

    public String getContactDetailUuid() {
        return realmGet$contactDetailUuid();
    }

    public void setContactDetailUuid(String contactDetailUuid) {
        realmSet$contactDetailUuid(contactDetailUuid);
    }

    public String getChecklistItemUuid() {
        return realmGet$checklistItemUuid();
    }

    public void setChecklistItemUuid(String checklistItemUuid) {
        realmSet$checklistItemUuid(checklistItemUuid);
    }

    public ContactDetail getContactDetail() {
        return realmGet$contactDetail();
    }

    public void setContactDetail(ContactDetail contactDetail) {
        realmSet$contactDetail(contactDetail);
    }

    public ChecklistItem getChecklistItem() {
        return realmGet$checklistItem();
    }

    public void setChecklistItem(ChecklistItem checklistItem) {
        realmSet$checklistItem(checklistItem);
    }

    /**
     * When realm is null the method opens the default instance, begins a transaction, and commits
     * and closes it at the end. A realm passed in must already be in a write transaction, because
     * the method writes without starting one. checklistItem must be non-null, since its uuid is
     * the fallback and its list receives the result.
     */
    public static Responsible jsonToRealm(JSONObject json, Realm realm, Site site, Visit visit, final ChecklistItem checklistItem) throws JSONException {
        boolean newRealmInstance = false;
        if (realm == null) {
            realm = Realm.getDefaultInstance();
            realm.beginTransaction();
            newRealmInstance = true;
        }

        // The uuid is read with getString before any presence check, so JSON without a uuid throws
        // JSONException here. A found record is already managed, so the setters below edit the
        // stored row directly.
        Responsible responsible = realm.where(Responsible.class).equalTo("uuid", json.getString("uuid")).findFirst();
        if (responsible == null) {
            responsible = new Responsible();
            if (json.has("uuid") && !json.isNull("uuid")) {
                responsible.setUuid(json.getString("uuid"));
            }
        }

        try {
            if (json.has("contact_detail_uuid") && !json.isNull("contact_detail_uuid")) {
                responsible.setContactDetailUuid(json.getString("contact_detail_uuid"));
            }
            if (json.has("checklist_item_uuid") && !json.isNull("checklist_item_uuid")) {
                responsible.setChecklistItemUuid(json.getString("checklist_item_uuid"));
            } else {
                responsible.setChecklistItemUuid(checklistItem.getUuid());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        responsible.setChecklistItem(checklistItem);

        // The managed copy returned here, not the local object, is what gets linked into the list
        // and returned to the caller.
        Responsible resp = realm.copyToRealmOrUpdate(responsible);

        RealmResults<Responsible> responsibles = checklistItem.getResponsibles().where()
                .equalTo("uuid", resp.getUuid())
                .findAll();

        // The list is queried by uuid first, so importing the same record again does not add it
        // twice.
        if (responsibles.size() == 0) {
            checklistItem.getResponsibles().add(resp);
        }

        if (newRealmInstance) {
            realm.commitTransaction();
            realm.close();
        }

        return resp;
    }

    public JSONObject toJSON() {
        JSONObject resp = new JSONObject();
        try {
            // org.json removes a key whose value is null, so a record with no contact detail uuid
            // produces JSON without that key.
            resp.put("uuid", getUuid());
            resp.put("contact_detail_uuid", getContactDetailUuid());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return resp;
    }

    @Override
    public ChecklistItem realmGet$checklistItem() {
        return checklistItem;
    }

    @Override
    public String realmGet$checklistItemUuid() {
        return checklistItemUuid;
    }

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
    public void realmSet$checklistItem(ChecklistItem checklistItem) {
        this.checklistItem = checklistItem;
    }

    @Override
    public void realmSet$checklistItemUuid(String checklistItemUuid) {
        this.checklistItemUuid = checklistItemUuid;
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
}
