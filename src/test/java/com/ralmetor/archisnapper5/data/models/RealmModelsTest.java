/*
 * Runs the data models' Realm code directly: JSON goes into Site and Visit rows through their
 * jsonToRealm methods, and the tests read back through fresh default Realm instances to see what
 * was replaced, deleted or copied. The two helpers build that JSON. The visit helper opens its own
 * transaction around Visit.jsonToRealm, while Site.jsonToRealm is called with no transaction open.
 * Two further tests need no model JSON: a schema migration that must log no throwable, and a
 * backup export that must contain the stored site.
 */
package com.ralmetor.archisnapper5.data.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Environment;

import com.ralmetor.archisnapper5.utils.RealmUtils;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmConfiguration;
import io.realm.RealmModel;
import io.realm.RealmObject;
import timber.log.Timber;

/** The models' own Realm code, run on the Realm stand-in (stubs/io/realm). */
@RunWith(RobolectricTestRunner.class)
public class RealmModelsTest {

    /**
     * Splices the areas text in unparsed, so the caller must pass valid JSON such as "[]". The
     * uuid "s-1" is fixed, so a second call updates the first site instead of adding a new one.
     */
    private static JSONObject site(String areas) throws Exception {
        return new JSONObject("{\"uuid\":\"s-1\",\"site_id\":7,\"name\":\"Tower\",\"visits\":[],\"areas\":" + areas + "}");
    }

    /**
     * Uses the fixed uuid "v-1", so calling it again updates the same visit and its checklist
     * items instead of creating a second visit.
     */
    private static Visit visit(Site site, String items) throws Exception {
        Realm realm = Realm.getDefaultInstance();
        realm.beginTransaction();
        Visit visit = Visit.jsonToRealm(new JSONObject("{\"uuid\":\"v-1\",\"site_id\":7,\"visit_id\":3,\"always_editable\":true,"
                + "\"checklist_items\":" + items + "}"), realm, site, true);
        realm.commitTransaction();
        realm.close();
        return visit;
    }

    @Test
    public void siteSentAgainWithoutItsArea_losesThatArea() throws Exception {
        // The first import stores area 5 "Roof". The second sends the same site uuid with an empty
        // areas list, and the count check requires the Area row itself to be gone, not just
        // unlinked.
        Site.jsonToRealm(site("[{\"id\":5,\"site_id\":7,\"name\":\"Roof\"}]"), null);
        Site.jsonToRealm(site("[]"), null);

        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(1, realm.where(Site.class).count());
            assertEquals(0, realm.where(Area.class).count());
            assertTrue(realm.where(Site.class).equalTo("uuid", "s-1").findFirst().getAreasR().isEmpty());
        }
    }

    @Test
    public void visitItems_areUpdatedInPlace_copiedOutDetached_andDeleted() throws Exception {
        Site site = Site.jsonToRealm(site("[]"), null);
        Visit visit = visit(site, "[{\"uuid\":\"c-1\",\"id\":11,\"name\":\"Crack\",\"status\":\"not_ok\"},"
                + "{\"uuid\":\"c-2\",\"id\":12,\"name\":\"Leak\",\"status\":\"ok\"}]");
        assertEquals(2, visit.getChecklistItems().size());

        // Keeps c-1 under a new name and leaves out c-2, so the item count must drop from 2 to 1.
        // The visit returned by the first call sees that change too.
        visit(site, "[{\"uuid\":\"c-1\",\"id\":11,\"name\":\"Wide crack\",\"status\":\"not_ok\"}]");
        Realm realm = Realm.getDefaultInstance();
        ChecklistItem item = realm.where(ChecklistItem.class).equalTo("visit.uuid", "v-1").findFirst();
        assertEquals(1, realm.where(ChecklistItem.class).count());
        assertEquals("Wide crack", item.getName());
        assertEquals(1, visit.getChecklistItems().size());

        // copyFromRealm returns an unmanaged copy, so renaming it must leave the stored item
        // reading "Wide crack".
        ChecklistItem copy = realm.copyFromRealm(item);
        copy.setName("Changed outside");
        assertFalse(RealmObject.isManaged(copy));
        assertEquals("Wide crack", item.getName());

        // The deletion runs inside a transaction, and afterwards the visit's item list must read
        // empty as well.
        realm.executeTransaction(r -> RealmObject.deleteFromRealm(item));
        assertEquals(0, realm.where(ChecklistItem.class).count());
        assertTrue(visit.getChecklistItems().isEmpty());
        realm.close();
    }

    @Test
    public void migrationFromVersionZero_runsEveryStepWithoutError() {
        final List<Throwable> errors = new ArrayList<>();
        // Records every throwable logged through Timber, so an exception that the migration
        // catches and logs still fails the final equality check against an empty list.
        Timber.plant(new Timber.Tree() {
            @Override
            protected void log(int priority, String tag, String message, Throwable t) {
                if (t != null) {
                    errors.add(t);
                }
            }
        });
        // A bare builder configuration has schema version 0. Querying each listed model class
        // touches its table before the file is closed.
        Realm old = Realm.getInstance(new RealmConfiguration.Builder().build());
        for (Class<? extends RealmModel> model : new Class[]{Site.class, Document.class, ChecklistItem.class,
                ChecklistNote.class, ChecklistPicture.class, Check.class, VisitPicture.class, SitePicture.class}) {
            old.where(model);
        }
        old.close();

        // Opening the app's own configuration runs its migration. Anything it logs with a
        // throwable ends up in errors.
        Realm.getInstance(RealmUtils.getDefaultRealmConfiguration()).close();

        assertEquals(new ArrayList<Throwable>(), errors);
    }

    @Test
    public void backupFile_holdsTheStoredData() throws Exception {
        Site.jsonToRealm(site("[]"), null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

        Backup.backupRealmFile(activity);

        // The export lands at the external storage path plus Backup.EXPORT_PATH, and its text must
        // contain the site's uuid as a JSON pair.
        File backup = new File(Environment.getExternalStorageDirectory().getPath() + Backup.EXPORT_PATH);
        assertTrue(new String(Files.readAllBytes(backup.toPath()), "UTF-8").contains("\"uuid\":\"s-1\""));
    }
}
