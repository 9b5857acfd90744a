/*
 * Checks that the last selected section is stored separately under each site id, and that clearing
 * one site resets it. A site with nothing stored reads back -1 as its id, and after clearing the
 * name reads back empty.
 */
package com.ralmetor.archisnapper5.data;

import android.app.Application;
import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

/**
 * The plain Application class is used, so the app's own application setup does not run before this
 * test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SharedPrefsTest {

    @Test
    public void lastSelectedSectionIsKeptPerSite() {
        Context context = RuntimeEnvironment.getApplication();
        SharedPrefs.INSTANCE.setLastSelectedSection(context, "1", 7, "Roof");

        assertEquals(7, SharedPrefs.INSTANCE.getLastSelectedSectionId(context, "1"));
        assertEquals("Roof", SharedPrefs.INSTANCE.getLastSelectedSectionName(context, "1"));
        // Site 2 was never written, so its id comes back as -1, showing that the value is kept per
        // site and not shared.
        assertEquals(-1, SharedPrefs.INSTANCE.getLastSelectedSectionId(context, "2"));

        SharedPrefs.INSTANCE.clearLastSelectedSection(context, "1");
        assertEquals(-1, SharedPrefs.INSTANCE.getLastSelectedSectionId(context, "1"));
        assertEquals("", SharedPrefs.INSTANCE.getLastSelectedSectionName(context, "1"));
    }
}
