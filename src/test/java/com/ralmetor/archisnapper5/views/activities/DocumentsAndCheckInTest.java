/*
 * Drives the documents list and the check-in screen under Robolectric, with the account seeded
 * into Realm before each test and a local server answering the app's requests. The document tests
 * reach the list in one of two ways: through the project screen's tile, or through an intent that
 * carries pdf_mode_select and a visit uuid. They then check search filtering, downloads that fill
 * in the plan's file name, and the intent that opens the viewer. The check-in tests look at the
 * URL of the web page and at the check-ins the server records: by QR scan for site-101, and
 * directly for site-102.
 */
package com.ralmetor.archisnapper5.views.activities;

import static com.ralmetor.archisnapper5.views.activities.MiscScreens.click;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.confirm;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.context;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.idle;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.row;
import static com.ralmetor.archisnapper5.views.activities.MiscScreens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.models.Document;
import com.ralmetor.archisnapper5.data.models.DocumentTags;
import com.ralmetor.archisnapper5.data.models.Site;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;

import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Date;

import io.realm.Realm;
import io.realm.RealmList;

/** The documents list (from the project screen and from the report editor) and the check-in at work. */
@RunWith(RobolectricTestRunner.class)
public class DocumentsAndCheckInTest {

    /**
     * JUnit builds a new test instance for each test, so each test gets its own server, and its
     * url becomes the base of the seeded plan's download address.
     */
    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Opened only after seeding, so queries through it see the seeded rows.
     */
    private Realm realm;

    @Before
    public void setUp() {
        // Seeding must come first: it logs in, wipes Realm and writes both projects, the report,
        // and plan 91, whose url points at this test's server.
        MiscScreens.seedAccount(local.server.url());
        realm = Realm.getDefaultInstance();
    }

    /**
     * Queried afresh on each call, so it sees a file name written later by a download; findFirst
     * gives null if document 91 is gone.
     */
    private Document plan() {
        return realm.where(Document.class).equalTo("id", 91).findFirst();
    }

    @Test
    public void searchDownloadAllAndViewADocument() {
        DocumentListKActivity documents = MiscScreens.fromProjectScreen("site-101",
                R.id.button_documents_project_info, DocumentListKActivity.class);
        RecyclerView list = documents.findViewById(R.id.recycler_documents);
        // Only plan 91 is seeded for site-101, so there is exactly one row.
        assertEquals(1, list.getAdapter().getItemCount());

        CustomToolbar toolbar = documents.findViewById(R.id.toolbar);
        // The adapter count follows each query change: "basement" leaves no rows, while "plans"
        // brings the single row back.
        toolbar.getSearchView().setQuery("basement", false);
        assertEquals(0, list.getAdapter().getItemCount());
        toolbar.getSearchView().setQuery("plans", false);
        assertEquals(1, list.getAdapter().getItemCount());
        // The query is cleared so the list is full again before the next steps.
        toolbar.getSearchView().setQuery("", false);
        // The search action stands on the action bar and opens the search view.
        click(documents, R.id.search);
        assertEquals(View.VISIBLE, documents.findViewById(R.id.search_view).getVisibility());

        // The toolbar button asks for confirmation and the download runs in the background, so the
        // test waits until Realm shows a file name for plan 91.
        click(documents, R.id.toolbar_button);
        confirm();
        LocalServer.await(() -> plan().getFileName() != null);

        // The row's view button starts CustomPDFActivity with the document id 91 as an int extra.
        click(row(list, 0).findViewById(R.id.button_view_document));
        Intent viewer = shadowOf(documents).getNextStartedActivity();
        assertEquals(CustomPDFActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(91, viewer.getIntExtra("document_id", 0));
    }

    @Test
    public void eachDocumentShowsItsOwnTags() {
        // Adds a second document to site-101, with its own tag, in one transaction, and links it
        // into the site's document list so the list screen finds it.
        realm.executeTransaction(r -> {
            Site riverside = plan().getSite();
            Document section = new Document();
            section.setId(92);
            section.setName("Section drawing");
            section.setCreatedAt(new Date());
            section.setSite(riverside);
            DocumentTags tag = new DocumentTags();
            tag.setUuid("tag-sections");
            tag.setName("Sections");
            tag.setColor("#cc3366");
            section.setTags(new RealmList<>(tag));
            // copyToRealmOrUpdate returns the managed copy, and that copy is what goes into the
            // managed site's list.
            riverside.getDocsR().add(r.copyToRealmOrUpdate(section));
        });
        DocumentListKActivity documents = MiscScreens.fromProjectScreen("site-101",
                R.id.button_documents_project_info, DocumentListKActivity.class);
        // Row 1 is the added document; it must show Sections rather than row 0's Plans tag, so
        // each row's tags follow its own document.
        RecyclerView tags = row(documents.findViewById(R.id.recycler_documents), 1)
                .findViewById(com.ralmetor.safetysnapper5.R.id.recycler);
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals("Sections", ((TextView) row(tags, 0).findViewById(R.id.text_item)).getText().toString());
    }

    @Test
    public void downloadThenOpenAPlanForAReport() {
        // As the report editor opens it to place observations on a plan.
        DocumentListKActivity documents = start(DocumentListKActivity.class,
                new Intent(context(), DocumentListKActivity.class).putExtra("site_uuid", "site-101")
                        .putExtra("pdf_mode_select", true).putExtra("visit_uuid", "visit-111"));
        // In select mode the row's select button leads to the plan opening; the download happens
        // first, so the started activity is polled for instead of read at once.
        click(row(documents.findViewById(R.id.recycler_documents), 0).findViewById(R.id.button_select_document));

        // A one-element array lets the lambda keep the intent; getNextStartedActivity removes what
        // it returns, so the intent is stored at the moment it is seen.
        Intent[] opened = {null};
        LocalServer.await(() -> (opened[0] = shadowOf(documents).getNextStartedActivity()) != null);
        assertEquals(CustomPDFActivity.class.getName(), opened[0].getComponent().getClassName());
        // The uuid passed in under visit_uuid comes back under the key visit_id.
        assertEquals("visit-111", opened[0].getStringExtra("visit_id"));
        assertNotNull(plan().getFileName());
    }

    @Test
    public void checkInAtWorkWithAScannedQrCode() {
        CheckInAtWorkActivity checkIn = MiscScreens.fromProjectScreen("site-101",
                R.id.button_check_in_at_work_project, CheckInAtWorkActivity.class);
        WebView page = checkIn.findViewById(R.id.web_view);
        // The web view loads the recent check-ins page from the local server, with the numeric
        // site id 101 in the query.
        String url = shadowOf(page).getLastLoadedUrl();
        assertTrue(url, url.startsWith(local.server.url()));
        assertTrue(url, url.contains("checkin_at_works/recent_checkins") && url.contains("site_id=101"));

        // Riverside School has no check-in code of its own, so the toolbar offers the QR scan.
        click(checkIn, R.id.toolbar_button);
        // After confirming, the screen starts the ZXing scan intent; the shadow then hands back a
        // result as if the scanner had read QR-RIVERSIDE.
        confirm();
        Intent scan = shadowOf(checkIn).getNextStartedActivity();
        assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
        shadowOf(checkIn).receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "QR-RIVERSIDE"));

        JsonNode[] stored = {null};
        // Polls the server's stored check-ins until one carries the scanned data; if several
        // match, the last one wins.
        LocalServer.await(() -> {
            for (JsonNode c : local.server.db().withArray("checkins")) {
                if ("QR-RIVERSIDE".equals(c.path("qr_data").asText())) stored[0] = c;
            }
            return stored[0] != null;
        });
        assertEquals("101", stored[0].path("site_id").asText());
        // Drains the main looper so work left by the upload runs before the test ends.
        idle();
    }

    @Test
    public void checkInDirectlyAtAProjectWithItsOwnCode() {
        // Harbour Office was seeded with a code of its own, so confirming checks in without any
        // scan, and exactly one check-in reaches the server.
        CheckInAtWorkActivity checkIn = start(CheckInAtWorkActivity.class,
                CheckInAtWorkActivity.Companion.newIntent(context(), "site-102"));
        click(checkIn, R.id.toolbar_button);
        confirm();

        LocalServer.await(() -> local.server.db().withArray("checkins").size() == 1);
        assertEquals("102", local.server.db().withArray("checkins").get(0).path("site_id").asText());
        idle();
    }
}
