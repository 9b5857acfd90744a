/*
 * Drives ApiHelperImpl's single-report calls and Backup's database upload against a LocalServer
 * rule, then checks both the server's JSON database and the local Realm. Before each test,
 * syncAccount runs the full sync and parses site 101's visits, so visit-111, its checklist items
 * and document 91 exist locally. Results come back through callbacks. Answer stores the value or
 * error and blocks in await until one of them arrives, rethrowing any failure as an
 * AssertionError.
 */
package com.ralmetor.archisnapper5.data.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;
import android.net.Uri;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.ralmetor.archisnapper5.data.AppConstants;
import com.ralmetor.archisnapper5.data.models.Backup;
import com.ralmetor.archisnapper5.data.models.ChecklistItem;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.data.models.Visit;
import com.ralmetor.archisnapper5.views.activities.signedReportList.SignedReportItem;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import io.realm.Realm;
import io.realm.RealmList;

/** The single-report jobs of ApiHelperImpl and the backup upload, against the server replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiHelperImplTest {

    /**
     * JUnit builds a new test instance per test, so each test gets its own LocalServer. Its db()
     * and file() show what the app sent.
     */
    @Rule
    public LocalServer local = new LocalServer();

    private final Context context = RuntimeEnvironment.getApplication();

    /** Collects one ResponseInteraction answer. */
    static final class Answer<T> implements ApiHelperImpl.ResponseInteraction<T> {
        T value;
        Throwable error;
        /**
         * Both callbacks set done last, after value or error, so await returns only a complete
         * answer.
         */
        boolean done;

        @Override
        public void onFailure(Throwable e) {
            error = e;
            done = true;
        }

        @Override
        public void onSuccess(T response) {
            value = response;
            done = true;
        }

        /**
         * Polls until either callback fires. A failure becomes an AssertionError, so callers just
         * compare the returned value.
         */
        T await() {
            LocalServer.await(() -> done);
            if (error != null) throw new AssertionError(error);
            return value;
        }
    }

    @Before
    public void syncAccount() {
        // Null means the sync callback reported no exception.
        assertNull(SyncTest.sync(context));
        Realm realm = Realm.getDefaultInstance();
        Site site = realm.where(Site.class).equalTo("siteId", 101).findFirst();
        // Parses the visits stored on site 101 into Visit rows, which the later lookups by uuid
        // need.
        realm.executeTransaction(r -> site.parsingVisits(site, r));
        realm.close();
    }

    @Test
    public void uploadSingleVisitSendsTheReportWithItsItems() {
        Realm realm = Realm.getDefaultInstance();
        // Builds an unsaved visit with one NOT_OK item linked back to it, and stores the whole
        // graph in one copyToRealmOrUpdate.
        realm.executeTransaction(r -> {
            Visit visit = new Visit();
            visit.setUuid("single-visit");
            visit.setSiteId(101);
            visit.setSite(r.where(Site.class).equalTo("siteId", 101).findFirst());
            visit.setTitle("Quick report");
            visit.setDate(new Date());
            ChecklistItem item = new ChecklistItem();
            item.setUuid("single-item");
            item.setName("Loose cable");
            item.setStatus(ChecklistItem.NOT_OK);
            item.setVisit(visit);
            visit.setChecklistItems(new RealmList<>(item));
            r.copyToRealmOrUpdate(visit);
        });
        realm.close();

        Answer<Boolean> answer = new Answer<>();
        // Only the uuid is passed, so the upload must read the visit and its items from Realm
        // itself.
        ApiHelperImpl.uploadSingleVisit("single-visit", answer);
        assertEquals(Boolean.TRUE, answer.await());

        ObjectNode report = null;
        // Finds the report by uuid, not position. If it is missing, report stays null and the next
        // line throws a NullPointerException.
        for (JsonNode v : local.server.db().at("/sites/0/visits")) {
            if (v.path("uuid").asText().equals("single-visit")) report = (ObjectNode) v;
        }
        assertEquals("Quick report", report.path("title").asText());
        assertEquals("Loose cable", report.at("/checklist_items/0/name").asText());
        realm = Realm.getDefaultInstance();
        Visit uploaded = realm.where(Visit.class).equalTo("uuid", "single-visit").findFirst();
        assertTrue(uploaded.isUploaded());
        // The visit_id the server assigned is written back to the local row, along with the
        // uploaded flag.
        assertEquals(report.path("visit_id").asInt(), uploaded.getVisitId());
        realm.close();
    }

    @Test
    public void loadSingleVisitBringsTheServersVersionDown() {
        // The report was edited on the web app since the last sync.
        ((ObjectNode) local.server.db().at("/sites/0/visits/0")).put("title", "Inspection 1 (edited online)");
        ((ObjectNode) local.server.db().at("/sites/0/visits/0/checklist_items/0")).put("name", "Crack fixed");

        Answer<Boolean> answer = new Answer<>();
        ApiHelperImpl.loadSingleVisit(101, "visit-111", answer, true);
        assertEquals(Boolean.TRUE, answer.await());

        Realm realm = Realm.getDefaultInstance();
        assertEquals("Inspection 1 (edited online)", realm.where(Visit.class).equalTo("uuid", "visit-111").findFirst().getTitle());
        assertEquals("Crack fixed", realm.where(ChecklistItem.class).equalTo("uuid", "ci-crack").findFirst().getName());
        realm.close();

        // A reply that can't be read is reported as a failure
        ((ObjectNode) local.server.db().at("/sites/0/visits/0")).remove("uuid");
        Answer<Boolean> unreadable = new Answer<>();
        ApiHelperImpl.loadSingleVisit(101, "visit-111", unreadable, true);
        // Waits on done directly, because Answer.await would turn the expected error into an
        // AssertionError.
        LocalServer.await(() -> unreadable.done);
        assertNotNull(unreadable.error);
    }

    @Test
    public void aDocumentAndAReportPdfDownload() throws IOException {
        Realm realm = Realm.getDefaultInstance();
        // The detached copy stays usable after the realm closes, and it is passed to both
        // downloads.
        Document plan = realm.copyFromRealm(realm.where(Document.class).equalTo("id", 91).findFirst());
        realm.close();
        Exception[] error = {null};
        boolean[] done = {false};
        ApiHelperImpl.downloadDocument(plan, e -> {
            error[0] = e;
            done[0] = true;
        });
        LocalServer.await(() -> done[0]);
        assertNull(error[0]);
        realm = Realm.getDefaultInstance();
        // The stored file name is read back from Realm after the download.
        String fileName = realm.where(Document.class).equalTo("id", 91).findFirst().getFileName();
        realm.close();
        File documents = new ContextWrapper(context).getDir("documents", Context.MODE_PRIVATE);
        assertArrayEquals(local.server.file("plan-101.pdf"), Files.readAllBytes(new File(documents, fileName).toPath()));

        // Downloading it again replaces the earlier copy.
        done[0] = false;
        ApiHelperImpl.downloadDocument(plan, e -> {
            error[0] = e;
            done[0] = true;
        });
        LocalServer.await(() -> done[0]);
        assertNull(error[0]);
        // The directory must list exactly one name, so the second download overwrote the first
        // file instead of adding another.
        assertArrayEquals(new String[]{plan.getFileName()}, documents.list());

        Answer<Boolean> report = new Answer<>();
        ApiHelperImpl.downloadPdfFile(AppConstants.getWebAppReportPdfAddress(101, 111), "online_temp.pdf", report);
        assertEquals(Boolean.TRUE, report.await());
        // ISO-8859-1 maps each byte to one char and back, so the same string can be compared byte
        // for byte with the online copy below.
        String pdf = new String(Files.readAllBytes(new File(context.getExternalFilesDir(null), "online_temp.pdf").toPath()), "ISO-8859-1");
        assertTrue(pdf.startsWith("%PDF") && pdf.contains("Crack in the east wall"));

        // Viewing the report online fetches the same PDF over https.
        Answer<Uri> online = new Answer<>();
        ApiHelperImpl.downloadReport(AppConstants.getWebAppReportPdfAddress(101, 111), context, online);
        assertArrayEquals(pdf.getBytes("ISO-8859-1"), Files.readAllBytes(new File(online.await().getPath()).toPath()));
    }

    @Test
    public void aSignedReportIsUploadedAndListed() throws IOException {
        File signed = new File(context.getExternalFilesDir(null), "online_temp.pdf");
        // Writes a short file beginning with the PDF header under the name that uploadSignedPdf is
        // given.
        Files.write(signed.toPath(), "%PDF-1.4 signed".getBytes("ISO-8859-1"));

        Answer<Boolean> upload = new Answer<>();
        ApiHelperImpl.uploadSignedPdf(context, "online_temp.pdf", 111, upload);
        assertEquals(Boolean.TRUE, upload.await());

        Answer<List<SignedReportItem>> list = new Answer<>();
        ApiHelperImpl.loadSignedReports(111, list);
        List<SignedReportItem> reports = list.await();
        assertEquals(1, reports.size());
        // The URL of the listed report must resolve on the server to exactly the uploaded bytes.
        assertArrayEquals(Files.readAllBytes(signed.toPath()), local.server.file(reports.get(0).getUrl()));
    }

    @Test
    public void theBackupUploadSendsTheDatabaseFile() {
        // The upload reports to nothing but the dialog, so the test polls until the server has
        // recorded one mobile_dumps entry.
        Backup.uploadDBNew(new ProgressDialog(context));
        LocalServer.await(() -> local.server.db().withArray("mobile_dumps").size() == 1);
        assertTrue(local.server.db().at("/mobile_dumps/0/size").asInt() > 0);
        assertEquals("db.realm", local.server.db().at("/mobile_dumps/0/file").asText());
    }
}
