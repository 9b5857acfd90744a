/*
 * Walks KpreferencesHelperImpl's sync markers through their fresh, set and cleared states on the
 * default shared preferences. Updated-since starts empty and first-time-sync starts true. Setting
 * them stores a UTC timestamp and turns the flag off. The clear methods restore both defaults.
 */
package com.ralmetor.archisnapper5.data.prefs;

import android.app.Application;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class KpreferencesHelperImplTest {

    @Test
    public void feedbackLoopSyncStateIsStoredAndCleared() {
        KpreferencesHelperImpl prefs = new KpreferencesHelperImpl(
                PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()));
        assertEquals("", prefs.loadUpdatedSince());
        assertTrue(prefs.isFirstTimeSync());

        prefs.setUpdatedSince();
        prefs.setFirstTimeSyncSuccess();

        // A four-digit year, a date and a time to the second, with the offset always written as
        // +0000.
        assertTrue(prefs.loadUpdatedSince().matches("\\d{4}-\\d\\d-\\d\\dT\\d\\d:\\d\\d:\\d\\d\\+0000"));
        // setUpdatedSince must not touch the owner's stamp, which stays empty.
        assertEquals("", prefs.loadUpdatedSinceForOwner());
        assertFalse(prefs.isFirstTimeSync());

        prefs.clearUpdatedSince();
        prefs.clearFirstTimeSync();
        assertEquals("", prefs.loadUpdatedSince());
        assertTrue(prefs.isFirstTimeSync());
    }
}
