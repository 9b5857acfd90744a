/*
 * Checks that recording the site-summaries sync time leaves the sites sync date unset, and that
 * the site index request then carries no updated_since filter. Preferences are cleared before each
 * test so no date stored by another test leaks in.
 */
package com.ralmetor.archisnapper5.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {

    /**
     * Matches a timestamp to the second with a fixed +0000 offset, so a date written with a local
     * offset fails the check.
     */
    private static final String UTC_SYNC_DATE = "\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000";

    @Before
    public void setUp() {
        ManagerSharedPreferences.getPreferences().edit().clear().commit();
    }

    @Test
    public void siteSummaryDateDoesNotMoveTheSitesDate() {
        ManagerSharedPreferences.setServerMode("production");
        ManagerSharedPreferences.clearLastSyncDateSites();
        ManagerSharedPreferences.updateLastSyncDateSiteSummaries();

        assertNull(ManagerSharedPreferences.getLastSyncDateSites());
        assertTrue(ManagerSharedPreferences.getLastSyncDateSiteSummaries().matches(UTC_SYNC_DATE));
        assertFalse(AppConstants.getApiSiteIndex().contains("updated_since"));
    }
}
