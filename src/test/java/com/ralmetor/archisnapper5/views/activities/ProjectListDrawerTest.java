/*
 * Walks the drawer of the synced project list in one test: settings, the support mail, the hidden
 * backup menu and logging out, in that order. Settings changes are checked directly through the
 * preference helpers. The backup upload is checked in the stub server's stored data. Log out comes
 * last and is checked by the login screen it starts and the cleared authorization.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.PhotoQuality;
import com.ralmetor.archisnapper5.data.SharedPrefs;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The project list's drawer: settings, support mail, the hidden backup menu (database upload) and log out. */
@RunWith(RobolectricTestRunner.class)
public class ProjectListDrawerTest {

    @Rule
    public LocalServer local = new LocalServer();

    @Test
    public void settingsMailBackupAndLogOut() {
        ProjectListActivity list = ReportsTestSupport.startAndSync();

        list.findViewById(R.id.button_settings).performClick();
        Activity settings = Robolectric.buildActivity(SettingsActivity.class, ReportsTestSupport.next(list)).setup().get();
        ((CompoundButton) settings.findViewById(R.id.rb_high)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.cb_reuse_section)).setChecked(true);
        ((CompoundButton) settings.findViewById(R.id.toggle_button_clone_pictures_label)).setChecked(false);
        ((CompoundButton) settings.findViewById(R.id.toggle_button_save_photo)).setChecked(false);
        // rb_high maps to PhotoQuality.High, and the two toggles set to false read back as false.
        assertEquals(PhotoQuality.High, SharedPrefs.INSTANCE.getPhotoQuality(settings));
        assertTrue(SharedPrefs.INSTANCE.isReuseSectionFromPlan(settings));
        assertFalse(ManagerSharedPreferences.shouldClonePictures());
        assertFalse(ManagerSharedPreferences.shouldSavePhotos());

        list.findViewById(R.id.navigation_menu_need_mail).performClick();
        Intent mail = ReportsTestSupport.next(list);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        // Only the first recipient in EXTRA_EMAIL is checked.
        assertEquals("support@helpdesk.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        // Five taps on the help section open the hidden backup menu.
        for (int tap = 0; tap < 5; tap++) list.findViewById(R.id.llNeedHelpSection).performClick();
        Dialog backup = ShadowDialog.getLatestDialog();
        // The dialog is identified by its title string.
        assertEquals(list.getString(R.string.backup_menu), ((TextView) backup.findViewById(R.id.tv_title)).getText().toString());
        backup.findViewById(R.id.btn_first).performClick();
        // The "done" toast marks the end of the upload.
        LocalServer.await(() -> list.getString(R.string.done).equals(ShadowToast.getTextOfLatestToast()));
        // The stub server now holds exactly one database dump under "mobile_dumps".
        assertEquals(1, local.server.db().path("mobile_dumps").size());

        list.findViewById(R.id.button_log_out).performClick();
        // Logging out starts the login screen and clears the stored authorization.
        assertEquals(LoginKActivity.class.getName(), ReportsTestSupport.next(list).getComponent().getClassName());
        assertFalse(ManagerSharedPreferences.isUserAuthorized());
    }
}
