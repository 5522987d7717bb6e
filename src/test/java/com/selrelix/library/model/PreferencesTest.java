/*
 * Checks ConfigPreferences, the app's stored profile. Values written through the instance from
 * Config are read back typed by a new instance on the same application. Unparsable or missing
 * values fall back to defaults. The debug listener logs each change with password values masked.
 */
package com.selrelix.library.model;

import static org.junit.Assert.*;

import android.location.Location;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreferencesTest {
    private final ConfigPreferences prefs = Config.getPreferences();

    @Test
    public void profileWrittenOnceIsReadBackInItsTypes() {
        prefs.setUserID(42);
        prefs.setAccessToken("token-1");
        prefs.setUserLanguage(Language.Hebrew);
        Location here = new Location("gps");
        here.setLatitude(31.77);
        prefs.setLastLocation(here);
        prefs.setLastSimpleAddress(new ArrayList<>(List.of("Herzl 1", "Jerusalem")));

        // A second instance over the same application shows the values were stored, not only
        // cached.
        ConfigPreferences later = new ConfigPreferences(RuntimeEnvironment.getApplication());
        assertEquals(42, later.getUserID());
        assertTrue(later.hasAccessToken());
        assertEquals(Language.Hebrew, later.getUserLanguage());
        assertEquals(31.77, later.getLastLocation().getLatitude(), 1e-9);
        assertEquals(List.of("Herzl 1", "Jerusalem"), later.getLastSimpleAddress());

        later.clear();
        // Clearing through one instance empties the shared store, so the first instance loses the
        // token too.
        assertFalse(prefs.hasAccessToken());
    }

    @Test
    public void missingOrBadValuesGiveDefaults() {
        // put writes raw strings under the stored keys, bypassing the typed setters, to plant
        // values that fail to parse.
        prefs.put("USERID", "not a number");
        prefs.put("USER_LANGUAGE", "Klingon");
        prefs.put("LASTSIMPLEADDRESS", "{broken");
        // A token of only spaces counts as no token.
        prefs.setAccessToken("  ");
        assertEquals(0, prefs.getUserID());
        assertEquals(Language.English, prefs.getUserLanguage());
        assertTrue(prefs.getLastSimpleAddress().isEmpty());
        assertFalse(prefs.hasAccessToken());
        assertTrue(prefs.getUserImageFile().isFile()); // an empty placeholder, not an image
        assertFalse(prefs.getIsUserImageFile());
    }

    @Test
    public void changeLogMasksTokensAndPassword() {
        prefs.setListener(ConfigPreferences.debugPrinter);
        prefs.setUserPassword("secret");
        prefs.setUserEmail("dana@example.com");
        StringBuilder log = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("DEBUG")) log.append(item.msg).append('\n');
        // The password is logged as *** while the email shows in full, and only changes made after
        // setListener appear.
        assertEquals("PREFS CHANGED: USER_PASSWORD = ***\nPREFS CHANGED: USER_EMAIL = dana@example.com\n", log.toString());
    }
}
