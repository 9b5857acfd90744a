/*
 * Exercises the check-in screen against the LocalServer stub server. After a first sync it opens
 * for site-102, loads the recent check-ins page from the server's v6 API, and a check-in confirmed
 * through the toolbar button and its dialog must reach the server as one successful record for
 * site id 102 without QR data. A site uuid that is not known closes the screen at once.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.webkit.WebView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.network.SyncTest;
import com.ralmetor.archisnapper5.views.custom.CustomToolbar;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Check-in at work against the server replacement: its web page and a check-in at a site with a DUC. */
@RunWith(RobolectricTestRunner.class)
public class CheckInAtWorkActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void checkingInIsRecordedForTheSite() {
        Context context = RuntimeEnvironment.getApplication();
        // The sync must return null, meaning no error, so site-102 exists locally before the
        // screen looks it up.
        assertNull(SyncTest.sync(context));
        CheckInAtWorkActivity activity = Robolectric.buildActivity(CheckInAtWorkActivity.class,
                CheckInAtWorkActivity.Companion.newIntent(context, "site-102")).setup().get();
        WebView page = activity.findViewById(R.id.web_view);
        // Only the URL up to the question mark is compared, so the query parameters may vary.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith(local.server.url() + "api/v6/checkin_at_works/recent_checkins?"));

        ((CustomToolbar) activity.findViewById(R.id.toolbar)).getToolbarButton().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_first).performClick();
        // The check-in reaches the server asynchronously, so the test waits until exactly one has
        // been recorded.
        LocalServer.await(() -> local.server.db().withArray("checkins").size() == 1);

        assertEquals("102", local.server.db().at("/checkins/0/site_id").asText());
        assertTrue(local.server.db().at("/checkins/0/success").asBoolean());
        // hasNonNull is false both for an absent field and for a JSON null, so either form passes.
        assertFalse(local.server.db().at("/checkins/0").hasNonNull("qr_data"));
    }

    @Test
    public void anUnknownSiteClosesTheScreen() {
        CheckInAtWorkActivity activity = Robolectric.buildActivity(CheckInAtWorkActivity.class,
                CheckInAtWorkActivity.Companion.newIntent(RuntimeEnvironment.getApplication(), "no-such-site")).setup().get();
        // setup() runs to the end, yet the screen must already be finishing for the unknown site.
        assertTrue(activity.isFinishing());
    }
}
