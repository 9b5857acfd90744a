/*
 * Stores a checklist and its ordered sections in Realm, rebuilt from server JSON, and fans out
 * into per-visit checklist items. jsonToRealm finds or creates the checklist by id, then sets its
 * name and deletes every previously linked section from Realm in one transaction. It next passes
 * each section JSON with the managed checklist to Section.jsonToRealm and saves the checklist
 * again. clearObjects prunes checklists the given id list omits, and the static methods expose a
 * sync endpoint and a pagination flag.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.AppConstants;

import io.realm.ChecklistRealmProxyInterface;
import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmQuery;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Checklist implements RealmModel, ChecklistRealmProxyInterface {

    @PrimaryKey
    private int id;
    private String name;
    private  RealmList<Section> mSections;

    public Checklist() {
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

    public String getName() {
        return realmGet$name();
    }

    public void setName(String name) {
        realmSet$name(name);
    }

    public RealmList<Section> getSections() {
        return realmGet$mSections();
    }

    public void setSections(RealmList<Section> mSections) {
        realmSet$mSections(mSections);
    }


    public static String getSyncPath() {
        return AppConstants.getApiChecklistIndex();
    }

    public static boolean hasPaginatedSync() {
        return true;

    }

    /**
     * A null inputRealm is replaced by the default instance; the finally block closes the realm in
     * both cases, including one the caller passed in.
     */
    public static Checklist jsonToRealm(final JSONObject data, Realm inputRealm) throws JSONException {
        Realm realm = inputRealm;
        if (realm == null)realm = Realm.getDefaultInstance();
        try {
        Checklist object = realm.where(Checklist.class).equalTo("id", data.getInt("id")).findFirst();
        if (object == null){
            object = new Checklist();
            // A new unmanaged checklist carries only its id until the transaction below fills in
            // the rest.
            if (data.has("id") &&!data.isNull("id"))object.setId(data.getInt("id"));
        }

        final Checklist[] mObject = new Checklist[1];
        Checklist finalObject = object;
        realm.executeTransaction(transactionRealm -> {

                // A bad name value is printed and skipped, leaving the rest of the import to
                // continue.
                try {
                    //set any changed properties here so they can be simply saved into realm
                    if (data.has("name") && !data.isNull("name"))finalObject.setName(data.getString("name"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                mObject[0] = transactionRealm.copyToRealmOrUpdate(finalObject);
            // Deletes the old section objects themselves, not just the links, so sections come
            // only from the JSON below; without a sections key the checklist ends up with none.
            mObject[0].getSections().deleteAllFromRealm();

            });

        if (data.has("sections") && !data.isNull("sections")){
            JSONArray sectionData = data.getJSONArray("sections");

            int sectionDataCount = sectionData.length();

            for (int j = 0; j < sectionDataCount; j++) {
                JSONObject sectionObject = sectionData.optJSONObject(j);
               // A non-object entry reaches Section.jsonToRealm as null; the managed checklist is
               // passed so sections attach to the stored row.
               Section.jsonToRealm(sectionObject,null,mObject[0]);
            }
        }

        // Saves the managed checklist again after the sections have been added.
        realm.executeTransaction(transactionRealm -> transactionRealm.copyToRealmOrUpdate(mObject[0]));

        return mObject[0];
        } finally {
            realm.close();
        }
    }


    public  void createChecklistItemsForReport(Visit report){
        // Items are created per section in the order the sections are stored.
        Iterator<Section> iterator = getSections().iterator();
        while (iterator.hasNext()){
            Section section = iterator.next();
            section.createChecklistItemsForReport(report);
        }
    }

    // removes every Checklist from realm whose id is not in the given list
    public static void clearObjects(ArrayList<Integer> objects_ids, Realm inputRealm){
        Realm realm = inputRealm;
        if (realm == null)realm = Realm.getDefaultInstance();
        RealmQuery<Checklist> query = realm.where(Checklist.class);
        // The in() query takes an array, so the id list is copied element by element into one of
        // the same size.
        Integer[] ids = new Integer[objects_ids.size()];
        int i = 0;
        for(Integer id : objects_ids){
            ids[i] = id;
            i++;
        }
        // Negating the in() filter selects the checklists whose id is absent from the given list;
        // the query runs inside the transaction below.
        query.not().in("id", ids);
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm realm) {
                query.findAll().deleteAllFromRealm();
            }
        });
        realm.close();
    }

    @Override
    public int realmGet$id() {
        return id;
    }

    @Override
    public RealmList realmGet$mSections() {
        return mSections;
    }

    @Override
    public String realmGet$name() {
        return name;
    }

    @Override
    public void realmSet$id(int id) {
        this.id = id;
    }

    @Override
    public void realmSet$mSections(RealmList mSections) {
        this.mSections = mSections;
    }

    @Override
    public void realmSet$name(String name) {
        this.name = name;
    }
}
