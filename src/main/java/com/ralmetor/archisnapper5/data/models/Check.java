/*
 * Persists one check of a section in Realm with its remarks and turns it into a per-visit
 * ChecklistItem. jsonToRealm finds or creates the check by id from server JSON and sets its scalar
 * fields and section in one transaction. That transaction also links the check into the section's
 * check list if no check with that id is listed there yet. It then rebuilds the remarks from the
 * JSON array and saves the check again. Accessors go through the realmGet$/realmSet$ methods so
 * that a managed proxy can redirect field access to the database.
 */
package com.ralmetor.archisnapper5.data.models;

import io.realm.CheckRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Check implements RealmModel, CheckRealmProxyInterface {

    /**
     * Primary key: jsonToRealm looks up existing checks by this value, and copyToRealmOrUpdate
     * overwrites the stored row with the same id.
     */
    @PrimaryKey
    private int id;
    private int position;
    private String name;
    private RealmList<Remark> remarks;
    /**
     * Set only from the JSON key external_id; createChecklistItemsForReport takes its own
     * externalId argument and does not read this field.
     */
    private String externalId;

    /**
     * Owning section; createChecklistItemsForReport reads its name and position, so it must be set
     * before that call or a NullPointerException follows.
     */
    private Section section;

    /**
     * Realm-generated proxies subclass this model; the instanceof check lets a managed proxy
     * attach its Realm context while a plain instance stays unmanaged.
     */
    public Check() {
        if (this instanceof RealmObjectProxy) {
            ((RealmObjectProxy) this).realm$injectObjectContext();
        }
    }

    public int getId() {
        return realmGet$id();
    }

    public void setId(int id) {
        realmSet$id(id);
    }

    public int getPosition() {
        return realmGet$position();
    }

    public void setPosition(int position) {
        realmSet$position(position);
    }

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public RealmList<Remark> getRemarks() {
        return realmGet$remarks();
    }

    public Section getSection() {
        return realmGet$section();
    }

    public void setSection(Section section) {
        realmSet$section(section);
    }

    public String getExternalId() {
        return realmGet$externalId();
    }

    public void setExternalId(String externalId) {
        realmSet$externalId(externalId);
    }

    /**
     * Builds an unmanaged item copying this check's name, position and id and its section's name
     * and position as category fields. A fresh random UUID makes every call yield a distinct item,
     * and nothing is written to Realm here.
     */
    public ChecklistItem createChecklistItemsForReport(final Visit report, String externalId) {
        final ChecklistItem checklistItem = new ChecklistItem();
        checklistItem.setUuid(UUID.randomUUID().toString());
        checklistItem.setName(getName());
        checklistItem.setPosition(getPosition());
        checklistItem.setCategoryName(this.getSection().getName());
        checklistItem.setCategoryPosition(this.getSection().getPosition());
        checklistItem.setCheckId(this.getId());
        checklistItem.setVisit(report);
        checklistItem.setExternalId(externalId);
        return checklistItem;
    }

    /**
     * A null realm is replaced with the default instance; the finally block closes whichever
     * instance is used, including one passed in.
     */
    public static Check jsonToRealm(final JSONObject data, Realm realm, final Section section) throws JSONException {
        if (realm == null)realm = Realm.getDefaultInstance();
        try {
        // The id lookup runs outside any transaction; a missing check becomes a new unmanaged
        // object with only its id set.
        Check check = realm.where(Check.class).equalTo("id", data.getInt("id")).findFirst();
        if (check == null){

            check = new Check();
            if (data.has("id") &&!data.isNull("id"))check.setId(data.getInt("id"));
        }


        // One-element array so the anonymous transaction can hand back the managed copy, since
        // captured locals must be effectively final.
        final Check[] mCheck = new Check[1];

        Check finalCheck = check;
        realm.executeTransaction(new Realm.Transaction() {
             @Override
             public void execute(Realm realm) {
                try {

                    // Only keys present and non-null overwrite fields, so a partial JSON object
                    // keeps the earlier stored values.
                    if (data.has("position") && !data.isNull("position"))finalCheck.setPosition(data.getInt("position"));
                    if (data.has("name") && !data.isNull("name"))finalCheck.setName(data.getString("name"));
                    if (data.has("external_id") && !data.isNull("external_id"))finalCheck.setExternalId(data.getString("external_id"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                finalCheck.setSection(section);

                // copyToRealmOrUpdate returns the managed instance; every later step uses it
                // rather than finalCheck, which may be unmanaged.
                mCheck[0] = realm.copyToRealmOrUpdate(finalCheck);
                // Adds the check to its section only when no entry with this id is listed yet, so
                // repeated syncs do not duplicate it.
                Check correctStaleCheck = section.getChecks().where().equalTo("id", mCheck[0].getId()).findFirst();
                 if (correctStaleCheck == null)section.getChecks().add(mCheck[0]);

            }
        });




        // Remarks are rebuilt only when the key is present and non-null; otherwise the existing
        // remarks stay as they are.
        if (data.has("remarks") && !data.isNull("remarks")){
            JSONArray remarksData = data.getJSONArray("remarks");
            Remark.removeAllRemarksFromCheck(mCheck[0]);

            int remarksDataCount = remarksData.length();

            for (int j = 0; j < remarksDataCount; j++) {
                // optJSONObject yields null for an entry that is not an object, and that null is
                // passed on as is.
                JSONObject remarkData = remarksData.optJSONObject(j);
                Remark.jsonToRealm(remarkData, null, mCheck[0]);
            }
        }


        // Saves the managed check once more after the remark updates have run.
        realm.executeTransaction(new Realm.Transaction() {
             @Override
             public void execute(Realm realm) {
                realm.copyToRealmOrUpdate(mCheck[0]);
             }
         });

        return mCheck[0];
        } finally {
            realm.close();
        }
    }

    @Override
    public String realmGet$externalId() {
        return externalId;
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
    public RealmList realmGet$remarks() {
        return remarks;
    }

    @Override
    public Section realmGet$section() {
        return section;
    }

    @Override
    public void realmSet$externalId(String externalId) {
        this.externalId = externalId;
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
    public void realmSet$remarks(RealmList remarks) {
        this.remarks = remarks;
    }

    @Override
    public void realmSet$section(Section section) {
        this.section = section;
    }
}
