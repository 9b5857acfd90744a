/*
 * Stores a checklist section as a Realm record keyed by an integer id, holding its position, name,
 * owning checklist and a list of checks. jsonToRealm imports one section in stages. A first
 * transaction updates the section's fields, links it into the checklist's sections list once and
 * deletes its old checks. Each check in the JSON is then imported through Check.jsonToRealm, and a
 * second transaction saves the section again. createChecklistItemsForReport turns each check into
 * a checklist item attached to a visit, and PositionComparator orders sections by position.
 */
package com.ralmetor.archisnapper5.data.models;

import io.realm.Realm;
import io.realm.RealmList;
import io.realm.RealmModel;
import io.realm.RealmResults;
import io.realm.SectionRealmProxyInterface;
import io.realm.annotations.PrimaryKey;
import io.realm.internal.RealmObjectProxy;

import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Section implements RealmModel, SectionRealmProxyInterface {

    @PrimaryKey
    private int id;

    private int position;

    private String name;
    private Checklist checklist;

    /**
     * jsonToRealm deletes every check in this list from Realm before it re-imports the checks from
     * JSON.
     */
    private RealmList<Check> checks;

    public Section() {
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

    public RealmList<Check> getChecks() {
        return realmGet$checks();
    }

    public Checklist getChecklist() {
        return realmGet$checklist();
    }

    public void setChecklist(Checklist checklist) {
        realmSet$checklist(checklist);
    }

    /**
     * The realm, whether passed in or opened here, is closed in the finally block before the
     * method returns. Each executeTransaction starts its own write transaction, so the realm must
     * not already be in one.
     */
    public static Section jsonToRealm(final JSONObject json, Realm realm, final Checklist checklist) throws JSONException {

        if (realm == null) {
            realm = Realm.getDefaultInstance();
        }
        try {

        // getInt runs before the presence check, so JSON without an id throws JSONException, which
        // propagates after the finally block closes the realm.
        Section section = realm.where(Section.class).equalTo("id", json.getInt("id")).findFirst();
        if (section == null) {
            section = new Section();
            if (json.has("id") && !json.isNull("id")) {
                section.setId(json.getInt("id"));
            }

        }

        // A one-element array lets the anonymous transaction replace the section with its managed
        // copy, and lets the code after the transaction see that copy.
        final Section[] sect = {section};

        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm rl) {

                try {
                    if (json.has("position") && !json.isNull("position")) {
                        sect[0].setPosition(json.getInt("position"));
                    }

                    if (json.has("name") && !json.isNull("name")) {
                        sect[0].setName(json.getString("name"));
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                sect[0].setChecklist(checklist);

                sect[0] = rl.copyToRealmOrUpdate(sect[0]);


                RealmResults<Section> sections = checklist.getSections().where()
                        .equalTo("id", sect[0].getId())
                        .findAll();

                if (sections.size() == 0) {
                    checklist.getSections().add(sect[0]);
                }

                // Deletes the old checks from Realm itself, not only from the list, so checks that
                // are no longer in the JSON do not stay stored.
                sect[0].getChecks().deleteAllFromRealm();
            }
        });

        if (json.has("checks") && !json.isNull("checks")) {
            JSONArray checks = json.getJSONArray("checks");
            for (int j = 0, sizeJ = checks.length(); j < sizeJ; j++) {
                // Each check gets a null realm and the managed section from the first transaction.
                // optJSONObject returns null for an array entry that is not an object.
                Check.jsonToRealm(checks.optJSONObject(j), null, sect[0]);
            }
        }

        final Section finalSection = sect[0];
        // A second transaction stores the section again once the checks have been imported outside
        // the first one.
        realm.executeTransaction(new Realm.Transaction() {
            @Override
            public void execute(Realm rl) {
                rl.copyToRealmOrUpdate(finalSection);
            }
        });

        return sect[0];
        } finally {
            realm.close();
        }
    }


    /**
     * copyToRealmOrUpdate needs a write transaction on the default realm, and this method does not
     * begin one, so the caller must already hold it. Each check builds its item from the visit and
     * its own external id, and the managed copy is appended to the visit's checklist items.
     */
    public void createChecklistItemsForReport(Visit visit) {
        Realm realm = Realm.getDefaultInstance();
        for (Check check : this.getChecks()) {
            ChecklistItem item = check.createChecklistItemsForReport(visit, check.getExternalId());
            visit.getChecklistItems().add(realm.copyToRealmOrUpdate(item));
        }
        realm.close();
    }

    @Override
    public Checklist realmGet$checklist() {
        return checklist;
    }

    @Override
    public RealmList realmGet$checks() {
        return checks;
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
    public void realmSet$checklist(Checklist checklist) {
        this.checklist = checklist;
    }

    @Override
    public void realmSet$checks(RealmList checks) {
        this.checks = checks;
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


    /**
     * Sorts sections by ascending position: for positions 2 and 5 compare returns -1, and equal
     * positions return 0. Comparing the values instead of subtracting them keeps far-apart ints
     * from overflowing.
     */
    public static class PositionComparator implements Comparator<Section> {
        @Override
        public int compare(Section o1, Section o2) {
            if (o1.getPosition() == o2.getPosition()) {
                return 0;
            } else {
                return o1.getPosition() > o2.getPosition() ? 1 : -1;
            }
        }
    }


}
