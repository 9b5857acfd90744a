/*
 * Checks the login screen against the local server in three cases. Good credentials store the
 * token, user id and name and move on to the project list; a wrong password shows an error and
 * stores nothing; an empty field is refused before any request. Every test starts logged out and
 * fills the form through logIn.
 */
package com.ralmetor.archisnapper5.views.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.ralmetor.archisnapper5.R;
import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.data.models.User;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The login screen against the server replacement: good credentials, a wrong password, an empty field. */
@RunWith(RobolectricTestRunner.class)
public class LoginKActivityTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * Runs before each test, so a token left by an earlier test cannot satisfy or break the null
     * checks.
     */
    @Before
    public void nobodyLoggedIn() {
        // The app keeps its preferences in a static field, which outlives a single test.
        User.logout();
    }

    /**
     * Builds a fresh screen, fills both fields and taps login; any request finishes later, so
     * callers wait on its visible effect.
     */
    private LoginKActivity logIn(String email, String password) {
        LoginKActivity activity = Robolectric.buildActivity(LoginKActivity.class).setup().get();
        ((EditText) activity.findViewById(R.id.et_email)).setText(email);
        ((EditText) activity.findViewById(R.id.et_password)).setText(password);
        activity.findViewById(R.id.button_login).performClick();
        return activity;
    }

    @Test
    public void goodCredentialsStoreTheTokenAndSettingsAndOpenTheProjectList() {
        LoginKActivity activity = logIn("inspector@example.com", "secret1");
        // The screen finishes once the answer is handled, so waiting on isFinishing covers the
        // whole login.
        LocalServer.await(activity::isFinishing);

        // The token, the id 7 and the name are those the local server answers for this account.
        assertEquals("tok-inspector-7f3a", ManagerSharedPreferences.getToken());
        assertEquals(7, ManagerSharedPreferences.getUserId());
        assertEquals("Ines Inspector", ManagerSharedPreferences.getUserName());
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ProjectListActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void aWrongPasswordIsRefused() {
        LoginKActivity activity = logIn("inspector@example.com", "wrong");
        TextView error = activity.findViewById(R.id.tv_error);
        // The error shows only after the server refuses, so the test waits for it.
        LocalServer.await(() -> error.getVisibility() == View.VISIBLE);

        assertEquals(activity.getString(R.string.invalid_username_or_password), error.getText().toString());
        // Nothing stored and no next screen started.
        assertNull(ManagerSharedPreferences.getToken());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void anEmptyFieldIsRefusedBeforeAnyRequest() {
        LoginKActivity activity = logIn("inspector@example.com", "");
        TextView error = activity.findViewById(R.id.tv_error);

        // Checked at once with no wait, because the empty field is caught before any request.
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(activity.getString(R.string.all_fields_must_be_filled), error.getText().toString());
        assertNull(ManagerSharedPreferences.getToken());
    }
}
