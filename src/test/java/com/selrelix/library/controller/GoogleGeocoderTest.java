/*
 * Checks GoogleGeocoder against a shadowed device Geocoder. The shadow reports itself present,
 * returns the same prepared address list for every lookup and records each query. setUp sets the
 * locale and empties both static lists. Tests wait for the asynchronous callbacks with
 * TestServer.waitFor. tearDown stops any periodic updates that requestUpdates started.
 */
package com.selrelix.library.controller;

import static org.junit.Assert.*;

import android.location.*;

import com.selrelix.library.model.Config;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;

import support.TestServer;

/** The device's geocoder answers; the web fallback calls a fixed Google address, so it is not run here. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(shadows = GoogleGeocoderTest.DeviceGeocoder.class)
public class GoogleGeocoderTest {

    /** The device's geocoder: answers every lookup with the addresses set and notes the query. */
    @Implements(Geocoder.class)
    public static class DeviceGeocoder {
        /**
         * Static because Robolectric creates the shadow instance, so tests reach it only through
         * these lists, which setUp clears.
         */
        static final List<Address> answer = new ArrayList<>();
        /**
         * Copy-on-write because lookups may run on a worker thread while the test reads the list.
         */
        static final List<String> asked = new CopyOnWriteArrayList<>();

        @Implementation
        protected static boolean isPresent() {
            return true;
        }

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int max) {
            // Plain concatenation of the doubles, so 32.08 and 34.78 record as "32.08,34.78", the
            // form the tests compare against.
            asked.add(latitude + "," + longitude);
            return answer;
        }

        @Implementation
        protected List<Address> getFromLocationName(String name, int max) {
            asked.add(name);
            return answer;
        }
    }

    /**
     * Filled by callbacks that may run off the test thread.
     */
    private final List<Address> got = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() {
        GoogleGeocoder.setLocale(Locale.ENGLISH);
        DeviceGeocoder.answer.clear();
        DeviceGeocoder.asked.clear();
    }

    @After
    public void tearDown() {
        GoogleGeocoder.removeUpdates();
    }

    private static Address address(String... lines) {
        Address a = new Address(Locale.ENGLISH);
        for (int i = 0; i < lines.length; i++) a.setAddressLine(i, lines[i]);
        return a;
    }

    @Test
    public void coordinatesAndNamesResolveToTheFirstAddress() {
        DeviceGeocoder.answer.add(address("Herzl 1", "Tel Aviv"));
        // This second address is never delivered; only the first result reaches the callback.
        DeviceGeocoder.answer.add(address("Elsewhere"));
        GoogleGeocoder.getInstance().getFromLocation(32.08, 34.78, got::add);
        TestServer.waitFor(() -> got.size() == 1);
        GoogleGeocoder.getInstance().getFromLocationName("Herzl 1, Tel Aviv", got::add);
        TestServer.waitFor(() -> got.size() == 2);
        assertEquals("Herzl 1", got.get(0).getAddressLine(0));
        assertEquals(got.get(0), got.get(1));
        // the device geocoder takes the place name as the caller wrote it
        assertEquals(List.of("32.08,34.78", "Herzl 1, Tel Aviv"), DeviceGeocoder.asked);
    }

    @Test
    public void updatesStoreTheAddressOfTheLastLocation() {
        // The padded and empty lines check that the stored simple address is trimmed and drops
        // blanks, turning three lines into two.
        DeviceGeocoder.answer.add(address(" Herzl 1 ", "", "Tel Aviv"));
        Location here = new Location("gps");
        here.setLatitude(32.08);
        here.setLongitude(34.78);
        Config.setLocation(here);
        // Resolves the location already held in Config; the test waits only for the first lookup
        // of the 60000 ms cycle.
        GoogleGeocoder.requestUpdates(60000);
        TestServer.waitFor(() -> !Config.getPreferences().getLastSimpleAddress().isEmpty());
        assertEquals(List.of("Herzl 1", "Tel Aviv"), Config.getPreferences().getLastSimpleAddress());
        assertEquals("32.08,34.78", DeviceGeocoder.asked.get(0));
    }
}
