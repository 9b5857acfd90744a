/*
 * Feeds JSON in the shape of the server's index replies to the models' static jsonToRealm parsers,
 * then reads the results from a default Realm emptied before each test. Some parsers write at
 * once, while others leave work in static fields on Sync for a later flush. Visits gathered in
 * Sync.mapVisit are stored by Site.setVisitsToProjects. Contact details appear only after
 * ContactDetail.parseContactDetailsToRealm runs, and the test waits for Sync.contactDetailJsonList
 * to become null. The Visit and ChecklistItem parsers take an open Realm and are called inside a
 * transaction the test opens itself.
 */
package com.ralmetor.archisnapper5.data.models;

import com.ralmetor.archisnapper5.data.network.Sync;
import com.ralmetor.stubserver.LocalServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The models' JSON-to-Realm parsers on replies in the shapes of the server's index downloads.
 */
@RunWith(RobolectricTestRunner.class)
public class JsonParsersTest {

    /**
     * A site with one area, one site note and an empty visits array. Its site_id 1 is what the
     * area query on site.siteId matches.
     */
    private static final String SITE = "{\"uuid\":\"s-1\",\"site_id\":1,\"name\":\"Depot\",\"city\":\"Ghent\","
            + "\"street\":\"Main 1\",\"visits\":[],"
            + "\"areas\":[{\"id\":3,\"site_id\":1,\"position\":1,\"name\":\"Level 1\"}],"
            + "\"site_notes\":[{\"uuid\":\"sn-1\",\"site_id\":1,\"text\":\"Gate code 42\"}]}";

    /**
     * A visit of site 1 holding one checklist item with marker fields and one checklist note.
     */
    private static final String VISIT = "{\"uuid\":\"v-1\",\"site_id\":1,\"visit_id\":10,\"checklist_id\":0,"
            + "\"title\":\"Weekly\",\"status\":\"open\",\"always_editable\":false,\"checklist_items\":["
            + "{\"uuid\":\"ci-1\",\"id\":100,\"position\":1,\"name\":\"Cracked tile\",\"status\":\"not_ok\","
            + "\"category_name\":\"Floors\",\"marker_page\":2,\"marker_x\":0.5,\"marker_y\":0.25,"
            + "\"checklist_notes\":[{\"uuid\":\"n-1\",\"position\":1,\"text\":\"Replace it\"}]}]}";

    /**
     * One instance per test, opened in setUp and closed in tearDown, through which the test reads
     * what the parsers stored.
     */
    private Realm realm;

    @Before
    public void setUp() {
        realm = Realm.getDefaultInstance();
        realm.executeTransaction(r -> r.deleteAll());
    }

    @After
    public void tearDown() {
        realm.close();
        // Sync.mapVisit is static, so visits still queued by one test would otherwise be stored
        // during the next.
        Sync.mapVisit = null;
    }

    @Test
    public void siteIsStoredWithItsAreasAndNotes() throws Exception {
        // The site is parsed with a null second argument, and its area and note are then found in
        // Realm.
        Site.jsonToRealm(new JSONObject(SITE), null);

        Site site = realm.where(Site.class).equalTo("uuid", "s-1").findFirst();
        assertNotNull(site);
        assertEquals(1, site.getId());
        assertEquals("Depot", site.getName());
        // The area is found through its site link by siteId, which shows the parser linked it to
        // the stored site.
        assertEquals("Level 1", realm.where(Area.class).equalTo("site.siteId", 1).findFirst().getName());
        assertEquals(1, realm.where(SiteNote.class).equalTo("site.uuid", "s-1").count());
    }

    @Test
    public void visitsOfTheSiteThatFillsTheBatchAreKept() throws Exception {
        // The queue starts empty, so only the visits of the 141 sites parsed below are in it.
        Sync.mapVisit = null;
        // 141 sites, each with one visit, are parsed one after another, and the last of them,
        // s-141, is the one checked after the flush.
        for (int i = 1; i <= 141; i++) {
            Site.jsonToRealm(new JSONObject("{\"uuid\":\"s-" + i + "\",\"site_id\":" + i + ",\"name\":\"Site " + i
                    + "\",\"visits\":[{\"uuid\":\"v-" + i + "\",\"site_id\":" + i + ",\"title\":\"Weekly\"}]}"), null);
        }
        // the sync's final step stores what is still pending
        Site.setVisitsToProjects(Sync.mapVisit, error -> { });

        // After the flush the last site's visits JSON must exist and name v-141, so the visits of
        // the final site parsed are not dropped.
        Site last = realm.where(Site.class).equalTo("uuid", "s-141").findFirst();
        assertNotNull(last.getVisitsStringJson());
        assertTrue(last.getVisitsStringJson().contains("v-141"));
    }

    @Test
    public void visitIsStoredWithItsChecklistItemsAndNotes() throws Exception {
        Site.jsonToRealm(new JSONObject(SITE), null);
        Site site = realm.where(Site.class).equalTo("uuid", "s-1").findFirst();

        // Visit.jsonToRealm writes through the Realm it is given, so the test wraps the call in
        // its own begin and commit.
        realm.beginTransaction();
        Visit.jsonToRealm(new JSONObject(VISIT), realm, site, true);
        realm.commitTransaction();

        Visit visit = realm.where(Visit.class).equalTo("uuid", "v-1").findFirst();
        assertEquals("Weekly", visit.getTitle());
        assertEquals(10, visit.getVisitId());
        // The site's visit list now holds one entry, so the parser also linked the visit to the
        // site it was passed.
        assertEquals(1, site.getVisitsR().size());

        ChecklistItem item = realm.where(ChecklistItem.class).equalTo("visit.uuid", "v-1").findFirst();
        assertEquals("Cracked tile", item.getName());
        assertEquals("not_ok", item.getStatus());
        assertEquals(1, item.getMarkerPage());
        // Floats are compared with a tolerance of 0.0001.
        assertEquals(0.5f, item.getMarkerX(), 0.0001f);
        assertEquals("Replace it", item.getChecklistNotes().first().getText());
    }

    @Test
    public void checklistItemUpdateReplacesItsFields() throws Exception {
        Site.jsonToRealm(new JSONObject(SITE), null);
        Site site = realm.where(Site.class).equalTo("uuid", "s-1").findFirst();
        realm.beginTransaction();
        Visit visit = Visit.jsonToRealm(new JSONObject(VISIT), realm, site, true);
        // ci-1 is parsed again in the same transaction. The count stays 1 and the status becomes
        // ok, so the existing row is updated instead of a second one being added.
        ChecklistItem.jsonToRealm(new JSONObject("{\"uuid\":\"ci-1\",\"id\":100,\"name\":\"Cracked tile\",\"status\":\"ok\"}"),
                realm, site, visit);
        realm.commitTransaction();

        assertEquals(1, realm.where(ChecklistItem.class).count());
        assertEquals("ok", realm.where(ChecklistItem.class).equalTo("uuid", "ci-1").findFirst().getStatus());
    }

    @Test
    public void contactDetailsAreWrittenWhenTheQueueIsFlushed() throws Exception {
        ContactDetail.jsonToRealm(new JSONObject("{\"uuid\":\"cd-1\",\"contact_detail_id\":5,\"name\":\"Bob\","
                + "\"email\":\"bob@example.com\",\"company_name\":\"Acme\"}"), null);
        // Parsing alone writes nothing; the contact reaches Realm only through the flush below.
        assertEquals(0, realm.where(ContactDetail.class).count());

        ContactDetail.parseContactDetailsToRealm(error -> { });
        // The flush may complete after the call returns, so the test waits for
        // Sync.contactDetailJsonList to become null before reading.
        LocalServer.await(() -> Sync.contactDetailJsonList == null);

        ContactDetail contact = realm.where(ContactDetail.class).equalTo("uuid", "cd-1").findFirst();
        assertEquals("Bob", contact.getName());
        assertEquals("bob@example.com", contact.getEmail());
        assertEquals("Acme", contact.getCompanyName());
    }

    @Test
    public void categoriesAreUpsertedByUuid() throws Exception {
        Category.jsonToRealm(new JSONObject("{\"uuid\":\"c-1\",\"category_id\":1,\"position\":1,\"name\":\"Floors\"}"), null);
        Category.jsonToRealm(new JSONObject("{\"uuid\":\"c-2\",\"category_id\":2,\"position\":2,\"name\":\"Walls\"}"), null);
        // c-1 is parsed again with a new name, so two categories remain and c-1 now reads Floor.
        Category.jsonToRealm(new JSONObject("{\"uuid\":\"c-1\",\"category_id\":1,\"position\":1,\"name\":\"Floor\"}"), null);

        assertEquals(2, realm.where(Category.class).count());
        assertEquals("Floor", realm.where(Category.class).equalTo("uuid", "c-1").findFirst().getName());
    }

    @Test
    public void checklistIsStoredWithSectionsChecksAndRemarks() throws Exception {
        Checklist.jsonToRealm(new JSONObject("{\"id\":1,\"name\":\"Safety\",\"sections\":[{\"id\":11,\"position\":1,"
                + "\"name\":\"Access\",\"checks\":[{\"id\":111,\"position\":1,\"name\":\"Ladder\",\"external_id\":\"L1\","
                + "\"remarks\":[{\"id\":1111,\"position\":1,\"name\":\"Missing\"}]}]}]}"), null);

        Checklist checklist = realm.where(Checklist.class).equalTo("id", 1).findFirst();
        assertEquals("Safety", checklist.getName());
        Section section = checklist.getSections().first();
        assertEquals("Access", section.getName());
        assertEquals("Ladder", section.getChecks().first().getName());
        assertEquals("Missing", section.getChecks().first().getRemarks().first().getName());

        // The same checklist id parsed without a sections array ends up with no sections, so a
        // re-parse replaces the children instead of keeping the old ones.
        Checklist.jsonToRealm(new JSONObject("{\"id\":1,\"name\":\"Safety\"}"), null);
        assertTrue(realm.where(Checklist.class).equalTo("id", 1).findFirst().getSections().isEmpty());
    }
}
