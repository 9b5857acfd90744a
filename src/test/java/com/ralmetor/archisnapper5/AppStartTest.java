/*
 * Drives the splash screen under Robolectric with and without a stored token and checks which
 * activity it starts next. The logged-out case also renders the login window into a PNG under
 * target/screenshots. A shared helper builds and sets up the splash activity and reads the next
 * started intent from its shadow, so each routing test only has to set the token first. A third
 * test builds the crash-restart screen with new-task flags. It checks that the screen forwards to
 * the splash screen when logged out, and stays open with its backup menu button shown when logged
 * in.
 */
package com.ralmetor.archisnapper5;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.ralmetor.archisnapper5.data.ManagerSharedPreferences;
import com.ralmetor.archisnapper5.views.activities.LoginKActivity;
import com.ralmetor.archisnapper5.views.activities.SplashScreenKActivity;
import com.ralmetor.archisnapper5.views.activities.project_list.ProjectListActivity;
import com.ralmetor.archisnapper5.views.activities.restartAfterCrash.RestartAfterCrashActivity;
import com.ralmetor.stubserver.LocalServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start: the splash screen routes to the login screen, or to the project list once a
 * token is stored. Also the README's start command: with the server replacement running it leaves
 * a screenshot of the screen that shows in target/screenshots/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Rule
    public LocalServer local = new LocalServer();

    /**
     * setup() takes the splash through create, start and resume. getNextStartedActivity pops the
     * first intent it started, or returns null if none, so callers fail on getComponent() when the
     * splash routes nowhere.
     */
    private static Intent startSplash() {
        Activity splash = Robolectric.buildActivity(SplashScreenKActivity.class).setup().get();
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void startOpensLoginScreenWhenNobodyIsLoggedIn() throws Exception {
        // With no token stored, the splash takes its logged-out branch.
        ManagerSharedPreferences.setToken(null);
        Intent next = startSplash();
        assertEquals(LoginKActivity.class.getName(), next.getComponent().getClassName());

        // The login screen is built from the splash's own intent, so any extras it carries reach
        // the activity.
        Activity login = Robolectric.buildActivity(LoginKActivity.class, next).setup().get();
        View screen = login.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size, known only because setup() has resumed
        // the activity. A width or height of zero would make createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File out = new File("target/screenshots/start.png");
        // The directory is relative to the test's working directory. The result of mkdirs is not
        // checked because it is false when the directory already exists.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
    }

    @Test
    public void startOpensProjectListWithStoredToken() {
        ManagerSharedPreferences.setToken("token-1");
        Intent next = startSplash();
        assertEquals(ProjectListActivity.class.getName(), next.getComponent().getClassName());
    }

    /** The screen the crash handler in App starts after an uncaught exception. */
    private static Activity restartAfterCrash() {
        // The intent is built from the application context, so it carries FLAG_ACTIVITY_NEW_TASK.
        // CLEAR_TASK is added alongside it before setup() runs the activity.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RestartAfterCrashActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        return Robolectric.buildActivity(RestartAfterCrashActivity.class, intent).setup().get();
    }

    @Test
    public void afterACrashTheBackupMenuStaysOpenForALoggedInUser() {
        // Nobody logged in: straight on to the splash screen, started once.
        ManagerSharedPreferences.setToken(null);
        Activity loggedOut = restartAfterCrash();
        // Logged out, the crash screen finishes itself during setup and forwards straight to the
        // splash screen.
        assertTrue(loggedOut.isFinishing());
        assertEquals(SplashScreenKActivity.class.getName(),
                shadowOf(loggedOut).getNextStartedActivity().getComponent().getClassName());
        // A second poll returning null shows that exactly one activity was started, so the splash
        // is not launched twice.
        assertNull(shadowOf(loggedOut).getNextStartedActivity());

        ManagerSharedPreferences.setToken("token-1");
        Activity loggedIn = restartAfterCrash();
        // With a token the screen neither finishes nor starts anything, leaving the user on it.
        assertFalse(loggedIn.isFinishing());
        // isShown needs the button and every ancestor to be visible and attached, so a hidden
        // container would fail this check too.
        assertTrue(loggedIn.findViewById(R.id.btnBackupMenu).isShown());
        assertNull(shadowOf(loggedIn).getNextStartedActivity());
    }
}
