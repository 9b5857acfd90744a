/*
 * Runs Sync.start end to end against LocalServer and checks both directions. The seeded account
 * must land in Realm. A report made on the phone (with its note, pictures and attendance), a
 * queued item deletion and a cleared area must all reach the server's JSON database. The static
 * sync helper stores the server mode, logs in, sets the device id, starts the sync and blocks
 * until its callback fires; ApiHelperImplTest reuses it. In the upload test, the second sync is
 * what pushes the local changes, after which the new visit must be flagged uploaded.
 */
package com.ralmetor.archisnapper5.data.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.provider.Settings;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.db.KdbHelperImpl;
import com.ralmetor.archisnapper5.data.models.Category;
import com.ralmetor.archisnapper5.data.models.Checklist;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.ChecklistNote;
import com.ralmetor.archisnapper5.data.models.ChecklistPicture;
import com.ralmetor.archisnapper5.data.models.ContactDetail;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.RemarkTemplate;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.data.models.VisitContactDetail;
import com.ralmetor.archisnapper5.data.models.VisitPicture;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;

/** Sync.start against the server replacement: the account comes down, a report made on the phone goes up. */
@RunWith(RobolectricTestRunner.class)
public class SyncTest {

    @Rule
    public LocalServer local = new LocalServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Shorthand for the static helper using the test application's context.
     */
    private Exception sync() {
        return sync(context);
    }

    /** Runs the app's full sync and waits for its callback; logs in first as the seed's inspector. */
    public static Exception sync(Context context) {
        // The mode and the seed's token are stored before Sync.start is called.
        ManagerSharedPreferences.setServerMode("production");
        User.logIn("tok-inspector-7f3a", "inspector@example.com");
        // The device's id, which the registration after a sync sends.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "robolectric-device-1");
        // One-element arrays let the callback lambda hand its result back. done is set after
        // result, so the returned value is complete.
        Exception[] result = {null};
        boolean[] done = {false};
        Sync.start(null, context, new ProgressDialog(context), e -> {
            result[0] = e;
            done[0] = true;
        });
        // Blocks until the callback fires, then returns null on success.
        LocalServer.await(() -> done[0]);
        return result[0];
    }

    @Test
    public void syncBringsTheAccountDown() {
        assertNull(sync());

        Realm realm = Realm.getDefaultInstance();
        // Every expected count and name here comes from the server's seed account for site 101.
        assertEquals(2, realm.where(Site.class).count());
        Site site = realm.where(Site.class).equalTo("siteId", 101).findFirst();
        assertEquals("Riverside School", site.getName());
        assertEquals(2, site.getContactDetails().size());
        assertNotNull(realm.where(ContactDetail.class).equalTo("uuid", "cd-carl").findFirst());
        assertEquals("Handover", realm.where(Checklist.class).equalTo("id", 21).findFirst().getName());
        assertEquals(2, realm.where(Category.class).count());
        assertEquals(2, realm.where(RemarkTemplate.class).count());
        // Document URLs must begin with the local server's base URL, so later document downloads
        // go to it.
        assertTrue(realm.where(Document.class).equalTo("id", 91).findFirst().getUrl().startsWith(local.server.url()));
        assertEquals(7, ManagerSharedPreferences.getUserId());
        // The reports of a site are parsed from its stored JSON when the project opens.
        realm.executeTransaction(r -> site.parsingVisits(site, r));
        assertEquals(111, realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst().getVisitId());
        assertEquals("Door frame damaged", realm.where(ChecklistItem.class).equalTo("uuid", "ci-door").findFirst().getName());
        realm.close();
        // The device is registered once the sync has succeeded.
        LocalServer.await(() -> local.server.db().withArray("devices").size() == 1);
    }

    @Test
    public void aReportMadeOnThePhoneGoesUpAndADeletedItemIsDeleted() {
        // The first sync fills Realm with the account. The parse below turns site 101's visits
        // into rows.
        assertNull(sync());
        Realm realm = Realm.getDefaultInstance();
        Site site = realm.where(Site.class).equalTo("siteId", 101).findFirst();
        realm.executeTransaction(r -> site.parsingVisits(site, r));

        // The attendance row refers to the visit and to cd-anna by uuid strings rather than object
        // links. One copyToRealmOrUpdate stores the visit, item, note and both pictures.
        realm.executeTransaction(r -> {
            Visit visit = new Visit();
            visit.setUuid("phone-visit");
            visit.setSiteId(101);
            visit.setSite(site);
            visit.setTitle("Phone report");
            visit.setDate(new Date());
            visit.setCreationMode("blank");
            ChecklistItem item = new ChecklistItem();
            item.setUuid("phone-item");
            item.setName("Broken tile");
            item.setStatus(ChecklistItem.NOT_OK);
            item.setVisit(visit);
            ChecklistNote note = new ChecklistNote();
            note.setUuid("phone-note");
            note.setText("Near the entrance");
            note.setCreatedAt(new Date());
            note.setUpdatedAt(new Date());
            note.setChecklistItem(item);
            item.setChecklistNotes(new RealmList<>(note));
            ChecklistPicture itemPicture = new ChecklistPicture();
            itemPicture.setUuid("phone-item-picture");
            itemPicture.setChecklistItem(item);
            itemPicture.setCreatedAt(new Date());
            itemPicture.setUpdatedAt(new Date());
            // picture returns only the file name, so the image path holds a name relative to the
            // pictures directory.
            itemPicture.setImagePath(picture("item.jpg"));
            item.setChecklistPictures(new RealmList<>(itemPicture));
            VisitPicture visitPicture = new VisitPicture();
            visitPicture.setUuid("phone-visit-picture");
            visitPicture.setVisit(visit);
            visitPicture.setCreatedAt(new Date());
            visitPicture.setUpdatedAt(new Date());
            visitPicture.setImagePath(picture("visit.jpg"));
            visitPicture.setLocalFile(true);
            VisitContactDetail present = new VisitContactDetail();
            present.setUuid("phone-present");
            present.setVisitUuid("phone-visit");
            present.setContactDetailUuid("cd-anna");
            visit.setChecklistItems(new RealmList<>(item));
            visit.setVisitPictures(new RealmList<>(visitPicture));
            visit.setVisitContactDetails(new RealmList<>(present));
            r.copyToRealmOrUpdate(visit);
        });
        ChecklistItem door = realm.where(ChecklistItem.class).equalTo("uuid", "ci-door").findFirst();
        // Queues ci-door for deletion. The next sync must send it as the first entry of
        // deleted_checklist_items.
        new KdbHelperImpl().addChecklistItemToDeleteList(door);
        // The crack's section is cleared on the phone (its report opened, as the editor parses it).
        realm.executeTransaction(r -> r.where(Visit.class).equalTo("uuid", "visit-111").findFirst().parseIfNeeded(r));
        ChecklistItem crack = realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst();
        // Setting area id 0 and a null name, then markAsUpdated, must make the server drop both
        // area keys entirely, as checked further down.
        realm.executeTransaction(r -> {
            crack.setAreaId(0);
            crack.setAreaName(null);
            crack.markAsUpdated(r);
        });
        realm.close();

        // This second sync uploads everything changed since the first.
        assertNull(sync());

        JsonNode report = null;
        for (JsonNode visit : local.server.db().at("/sites/0/visits")) {
            if (visit.path("uuid").asText().equals("phone-visit")) report = visit;
        }
        assertNotNull(report);
        assertEquals("Phone report", report.path("title").asText());
        assertEquals("cd-anna", report.at("/visit_contact_details/0/contact_detail_uuid").asText());
        JsonNode item = report.at("/checklist_items/0");
        assertEquals("Broken tile", item.path("name").asText());
        assertEquals("Near the entrance", item.at("/checklist_notes/0/text").asText());
        // Pictures are kept in separate top-level server lists and point back to their item or
        // visit by uuid.
        assertEquals("phone-item", findPicture("checklist_pictures", "phone-item-picture").path("checklist_item_uuid").asText());
        assertEquals("phone-visit", findPicture("visit_pictures", "phone-visit-picture").path("visit_uuid").asText());
        assertEquals("ci-door", local.server.db().at("/deleted_checklist_items/0/uuid").asText());
        JsonNode crackOnServer = local.server.db().at("/sites/0/visits/0/checklist_items/0");
        assertEquals("ci-crack", crackOnServer.path("uuid").asText());
        assertFalse(crackOnServer.has("area_id") || crackOnServer.has("area_name"));
        realm = Realm.getDefaultInstance();
        assertTrue(realm.where(Visit.class).equalTo("uuid", "phone-visit").findFirst().isUploaded());
        realm.close();
    }

    /**
     * Searches a top-level server list by uuid, and fails with an AssertionError naming the uuid
     * if it is absent.
     */
    private JsonNode findPicture(String list, String uuid) {
        for (JsonNode p : local.server.db().path(list)) if (p.path("uuid").asText().equals(uuid)) return p;
        throw new AssertionError(uuid + " not on the server");
    }

    /** A JPEG file in the app's pictures directory, as the camera would leave it. */
    private String picture(String name) {
        // Copies the seed's item-121.jpg bytes into the app's private pictures directory under the
        // given name.
        File dir = new ContextWrapper(context).getDir("pictures", Context.MODE_PRIVATE);
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(local.server.file("item-121.jpg"));
        } catch (IOException e) {
            throw new AssertionError(e);
        }
        return name;
    }
}
