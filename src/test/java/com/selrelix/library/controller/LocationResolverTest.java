/*
 * Tests LocationResolver against Robolectric's ShadowLocationManager. Each test starts with
 * fine-location permission granted and both GPS and network enabled. send() simulates a reading
 * and drains the main looper so listeners run before the assertions. findLocation is a one-shot
 * search: it ends on a GPS reading, on timeout with the newest last-known location, or with null
 * when no provider can answer. requestLocationUpdates keeps one listener on a single provider
 * until removeLocationUpdates.
 */
package com.selrelix.library.controller;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
public class LocationResolverTest {
    private static final String GPS = LocationManager.GPS_PROVIDER, NETWORK = LocationManager.NETWORK_PROVIDER;
    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
    private final List<Location> got = new CopyOnWriteArrayList<>();
    private final LocationResolver.SimpleLocationListener listener = new LocationResolver.SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            got.add(location);
        }
    };

    /**
     * Only latitude and time are set: latitude tells which reading arrived, time decides which
     * last-known one is newest.
     */
    private static Location fix(String provider, double latitude, long time) {
        Location location = new Location(provider);
        location.setLatitude(latitude);
        location.setTime(time);
        return location;
    }

    private void send(Location location) {
        locations.simulateLocation(location);
        // Without idling, the simulated reading stays queued on the main looper and no listener
        // sees it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Before
    public void grant() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(GPS, true);
        locations.setProviderEnabled(NETWORK, true);
    }

    @Test
    public void gpsFixEndsTheSearchAtOnceAndStopsListening() {
        LocationResolver.findLocation(60000, listener);
        send(fix(NETWORK, 31.0, 1000)); // kept only as a fallback while GPS is on
        assertTrue(got.isEmpty());
        send(fix(GPS, 32.0, 2000));
        assertEquals(1, got.size());
        assertEquals(32.0, got.get(0).getLatitude(), 0);
        // No listener stays registered on any provider after the GPS answer, so later readings are
        // not delivered.
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void timeoutFallsBackToTheNewestLastKnownFix() {
        locations.setLastKnownLocation(GPS, fix(GPS, 32.0, 1000));
        // The network reading at 1500 is newer than GPS at 1000, so after the 50 ms timeout
        // latitude 31.0 wins over GPS.
        locations.setLastKnownLocation(NETWORK, fix(NETWORK, 31.0, 1500));
        LocationResolver.findLocation(50, listener);
        TestServer.waitFor(() -> got.size() == 1);
        assertEquals(31.0, got.get(0).getLatitude(), 0);
    }

    @Test
    public void withGpsOffNetworkAnswersWithNeitherNullAndWithoutPermissionNothingListens() throws Exception {
        locations.setProviderEnabled(GPS, false);
        LocationResolver.findLocation(60000, listener);
        send(fix(NETWORK, 31.0, 1000));
        locations.setProviderEnabled(NETWORK, false);
        // With both providers off this search answers null at once; the assertions right after,
        // with no wait, rely on that.
        LocationResolver.findLocation(50, listener);
        assertEquals(31.0, got.get(0).getLatitude(), 0);
        assertNull(got.get(1));
        Thread.sleep(300); // the timeout answers no second time
        assertEquals(2, got.size());

        shadowOf(app).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locations.setProviderEnabled(GPS, true);
        // Without permission neither the one-shot search nor continuous updates register a
        // listener, even with GPS enabled again.
        LocationResolver.findLocation(0, listener);
        LocationResolver.requestLocationUpdates(1000, listener);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());
    }

    @Test
    public void continuousUpdatesPreferGpsAndStopOnRemoval() {
        LocationResolver.requestLocationUpdates(1000, listener);
        // With GPS enabled only a GPS listener is registered, none on network.
        assertEquals(1, locations.getLocationUpdateListeners(GPS).size());
        assertTrue(locations.getLocationUpdateListeners(NETWORK).isEmpty());
        send(fix(GPS, 32.0, 1000));
        assertEquals(1, got.size());
        LocationResolver.removeLocationUpdates(listener);
        assertTrue(locations.getLocationUpdateListeners().isEmpty());

        locations.setProviderEnabled(GPS, false);
        // With GPS off the same call falls back to the network provider.
        LocationResolver.requestLocationUpdates(1000, listener);
        assertEquals(1, locations.getLocationUpdateListeners(NETWORK).size());
    }
}
