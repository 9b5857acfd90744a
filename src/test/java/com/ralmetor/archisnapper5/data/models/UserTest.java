/*
 * Checks User.logIn and User.logout against ManagerSharedPreferences, KpreferencesHelperImpl and
 * the default Realm. Logging in must store the token and email and turn on the two clone options.
 * Logging out must wipe those, plus the server mode, the sites sync date, the updated-since stamp
 * and the stored sites. setUp clears the preferences before each test, so the opening logged-out
 * assertion holds whatever order the tests run in.
 */
package com.ralmetor.archisnapper5.data.models;

import android.content.Context;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.prefs.KpreferencesHelperImpl;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UserTest {

    @Before
    public void setUp() {
        // commit writes synchronously, so the cleared state is in place before the test body reads
        // it.
        ManagerSharedPreferences.getPreferences().edit().clear().commit();
    }

    @Test
    public void logInStoresTheSessionAndTurnsCloneOptionsOn() {
        assertFalse(ManagerSharedPreferences.isUserAuthorized());

        User.logIn("token-1", "ann@example.com");

        assertTrue(ManagerSharedPreferences.isUserAuthorized());
        assertEquals("token-1", ManagerSharedPreferences.getToken());
        assertEquals("ann@example.com", ManagerSharedPreferences.getUserEmail());
        assertTrue(ManagerSharedPreferences.shouldClonePictures());
        assertTrue(ManagerSharedPreferences.shouldSavePhotos());
    }

    @Test
    public void logoutClearsTheSessionSyncStateAndStoredData() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        KpreferencesHelperImpl prefs = new KpreferencesHelperImpl(PreferenceManager.getDefaultSharedPreferences(context));
        User.logIn("token-1", "ann@example.com");
        // Each value set in the next lines has a matching assertion after logout. The imported
        // site gives the Realm one row that must then be gone.
        ManagerSharedPreferences.setServerMode("production");
        ManagerSharedPreferences.updateLastSyncDateSites();
        prefs.setUpdatedSince();
        Site.jsonToRealm(new JSONObject("{\"uuid\":\"s-1\",\"site_id\":1,\"name\":\"Depot\",\"visits\":[]}"), null);

        User.logout();

        assertFalse(ManagerSharedPreferences.isUserAuthorized());
        assertNull(ManagerSharedPreferences.getUserEmail());
        assertNull(ManagerSharedPreferences.getServerMode());
        assertNull(ManagerSharedPreferences.getLastSyncDateSites());
        // After clearing, loadUpdatedSince returns an empty string rather than null.
        assertEquals("", prefs.loadUpdatedSince());
        try (Realm realm = Realm.getDefaultInstance()) {
            assertEquals(0, realm.where(Site.class).count());
        }
    }
}
