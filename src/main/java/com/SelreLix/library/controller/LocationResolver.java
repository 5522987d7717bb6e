/*
 * Looks up the device location through Android's LocationManager, either once with a timeout or as
 * repeating updates. Each findLocation call builds a fresh instance. That instance listens to the
 * enabled GPS and network providers and also starts a Timer. A qualifying fix or the timeout runs
 * finalizeLocation, which stops both and gives one Location to the caller's listener. Without a
 * listener argument, results go to a shared listener that stores them in Config. The static update
 * methods register a listener directly until removeLocationUpdates is called with that same
 * listener.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationResolver {

	/**
	 * Shared default listener; each fix it receives replaces the location held in Config.
	 */
	private static final SimpleLocationListener LOCATION_RESOLVER_LISTENER = new SimpleLocationListener() {
		public void onLocationChanged(final Location location) {
			Config.setLocation(location);
		}
	};

	/**
	 * One Timer per instance; cancelling it in finalizeLocation, or in getLocation when lookup
	 * cannot start, ends its background thread.
	 */
	private final Timer timer = new Timer();
	private LocationManager locationManager;
	private LocationListener listener;
	private Location gpsLoc, networkLoc;
	private boolean gps_enabled = false;
	private boolean network_enabled = false;

	public static void findLocation() {
		findLocation(TimeUnit.MINUTES.toMillis(10), LOCATION_RESOLVER_LISTENER);
	}

	public static void findLocation(final long timeout) {
		findLocation(timeout, LOCATION_RESOLVER_LISTENER);
	}

	public static void findLocation(final long timeout,
			final LocationListener listener) {
		new LocationResolver().getLocation(timeout, listener);
	}

	public static void removeLocationUpdates() {
		removeLocationUpdates(LOCATION_RESOLVER_LISTENER);
	}

	public static void removeLocationUpdates(final LocationListener listener) {
		final LocationManager locationManager = (LocationManager) Config
				.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (null != locationManager && null != listener) {
			locationManager.removeUpdates(listener);
		}
	}

	public static void requestLocationUpdates(final long timeInterval) {
		requestLocationUpdates(timeInterval, LOCATION_RESOLVER_LISTENER);
	}

	public static void requestLocationUpdates(final long timeInterval,
			final LocationListener listener) {
		final LocationManager locationManager = (LocationManager) Config
				.getContext().getSystemService(Context.LOCATION_SERVICE);
		// Registers with at most one provider, preferring GPS, with a distance of 0.0f so updates
		// come by time alone; without permission or an enabled provider nothing is registered.
		if (null != locationManager && null != listener
				&& AndroidUtils.hasGPSPermissions()) {
			if (locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, timeInterval, 0.0f,
						listener);
			} else if (locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				locationManager.requestLocationUpdates(
						LocationManager.NETWORK_PROVIDER, timeInterval, 0.0f,
						listener);
			}
		}
	}

	private LocationResolver() {
	}

	/**
	 * A provider that throws when queried counts as disabled, since its flag keeps the false
	 * default.
	 */
	private void checkProviders() {
		try {
			gps_enabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);
		} catch (final Exception e) {
		}
		try {
			network_enabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
		} catch (final Exception e) {
		}
	}

	private final SimpleLocationListener locationListenerGps = new SimpleLocationListener() {
		public void onLocationChanged(final Location location) {
			gpsLoc = location;
			finalizeLocation();
		}
	};
	private final SimpleLocationListener locationListenerNetwork = new SimpleLocationListener() {
		public void onLocationChanged(final Location location) {
			networkLoc = location;
			// With GPS enabled, a network fix is only kept as a fallback and the lookup keeps
			// waiting for GPS or the timeout.
			if (!gps_enabled) {
				finalizeLocation();
			}
		}
	};
	private final AtomicBoolean finilized = new AtomicBoolean(false);

	/**
	 * Synchronized because it runs on both the location callback thread and the Timer thread.
	 * Cleanup repeats on every call, but the finilized flag lets the listener fire only once. It
	 * picks a live GPS fix first, then a live network fix, then the newer of the last known fixes.
	 */
	private synchronized void finalizeLocation() {
		timer.cancel();
		locationManager.removeUpdates(locationListenerGps);
		locationManager.removeUpdates(locationListenerNetwork);
		if (finilized.get()) {
			return;
		}
		finilized.set(true);
		if (null != gpsLoc) {
			listener.onLocationChanged(gpsLoc);
		} else if (null != networkLoc) {
			listener.onLocationChanged(networkLoc);
		} else {
			if (gps_enabled) {
				gpsLoc = locationManager
						.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			}
			if (network_enabled) {
				networkLoc = locationManager
						.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			}
			// With no live fix and no last known fix, getLatest returns null and the listener
			// receives null.
			listener.onLocationChanged(getLatest());
		}
	}

	/**
	 * Picks the newer fix by getTime, favouring GPS on a tie; e.g. GPS at 1000 and network at 2000
	 * returns the network fix.
	 */
	private Location getLatest() {
		if (null != gpsLoc && null != networkLoc) {
			if (gpsLoc.getTime() >= networkLoc.getTime()) {
				return gpsLoc;
			} else {
				return networkLoc;
			}
		}
		if (null != gpsLoc) {
			return gpsLoc;
		}
		return networkLoc;
	}

	private void getLocation(final long timeout, final LocationListener listener) {
		// Stored first because finalizeLocation may call it before this method returns.
		this.listener = listener;
		locationManager = (LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE);
		if (null != locationManager && null != listener	&& AndroidUtils.hasGPSPermissions()) {
			checkProviders();
			if (!gps_enabled && !network_enabled) {
				finalizeLocation();
				return;
			}
			if (gps_enabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
			}
			if (network_enabled) {
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
			}
			// Scheduled after the requests so that a lookup with no fix still ends after timeout
			// milliseconds with a fallback result.
			timer.schedule(new TimerTask() {
				@Override
				public void run() {
					finalizeLocation();
				}
			}, timeout);
		} else {
			timer.cancel();
		}
	}

	public static abstract class SimpleLocationListener implements
			LocationListener {
		@Override
		public void onProviderDisabled(final String provider) {
		}

		@Override
		public void onProviderEnabled(final String provider) {
		}

		@Override
		public void onStatusChanged(final String provider, final int status,
				final Bundle extras) {
		}
	}
}
