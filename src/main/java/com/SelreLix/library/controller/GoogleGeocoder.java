/*
 * Resolves coordinates into an address, or an address string into a location, through one shared
 * instance. When the platform Geocoder is present it runs on Config's thread pool; otherwise an
 * HTTP request to the Google Geocoding JSON endpoint runs through WebExecutor, with no progress or
 * error UI. Each instance keeps its pending lookup in future, and a new lookup cancels the one
 * before it. requestUpdates adds a Timer that repeatedly reverse-geocodes Config's current
 * location into preferences. The static locale sets both the platform geocoder's locale and the
 * web language parameter, which is why setLocale drops the instance.
 */
package com.selrelix.library.controller;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;

import org.apache.commons.lang3.StringUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.util.EntityUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import org.json.JSONObject;

public final class GoogleGeocoder {
	/**
	 * Ends with "&" so the request parameters can be appended directly.
	 */
	private static final String BASE = "https://maps.googleapis.com/maps/api/geocode/json?&sensor=false&";

	/**
	 * Volatile so the unlocked first read in getInstance sees a fully built instance.
	 */
	private static volatile GoogleGeocoder instance;
	private static Locale locale = Config.getDefaultLocale().getLocale();
	/**
	 * Built once per instance with the locale as it stood then; a later locale reaches it only
	 * after setLocale clears the instance.
	 */
	private final Geocoder androidGeocoder = new Geocoder(Config.getContext(), locale);
	private Timer timer;
	private Future<?> future;

	/**
	 * Double-checked locking: the lock is taken only while no instance exists, and the local copy
	 * avoids a second volatile read on the fast path.
	 */
	public static GoogleGeocoder getInstance() {
		GoogleGeocoder localInstane = instance;
		if (localInstane == null) {
			synchronized (GoogleGeocoder.class) {
				localInstane = instance;
				if (localInstane == null) {
					localInstane = new GoogleGeocoder();
					instance = localInstane;
				}
			}
		}
		return localInstane;
	}

	public static void removeUpdates() {
		if (getInstance().timer != null) {
			getInstance().timer.cancel();
			getInstance().timer.purge();
			getInstance().timer = null;
		}
	}

	/**
	 * The delay is 0, so the first lookup runs at once and then every interval milliseconds; Timer
	 * rejects an interval that is not positive.
	 */
	public static void requestUpdates(final long interval) {
		final GoogleGeocoderComplete callback = new GoogleGeocoderComplete() {
			@Override
			public void complete(final Address object) {
				Config.getPreferences().setLastSimpleAddress(Utils.toSimpleAddress(object));
			}
		};

		// A repeat call replaces the earlier timer instead of running two schedules.
		if (getInstance().timer != null) {
			getInstance().timer.cancel();
			getInstance().timer.purge();
		}
		getInstance().timer = new Timer();
		getInstance().timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (Thread.currentThread().isInterrupted())
					return;
				GoogleGeocoder.getInstance().getFromLocation(Config.getLocation(), callback);
			}
		}, 0L, interval);
	}

	/**
	 * Set default locale (do hard reset)
	 *
	 * @param loc The new default locale
	 */
	public static synchronized void setLocale(final Locale loc) {
		locale = loc;
		// The timer belongs to the old instance, so it is stopped before the instance is dropped
		// and the next getInstance builds one with loc.
		removeUpdates();
		instance = null;
	}

	private GoogleGeocoder() {
	}

	public void getFromLocation(final double latitude, final double longitude, final GoogleGeocoderComplete callback) {
		// Only latitude and longitude are read later, so an empty provider name is enough.
		final Location location = new Location("");
		location.setLatitude(latitude);
		location.setLongitude(longitude);

		getFromLocation(location, callback);
	}

	public void getFromLocation(final Location loc, final GoogleGeocoderComplete callback) {
		// cancel(true) interrupts a running AndroidGeocode, which checks the interrupt flag before
		// and after its blocking lookup.
		if (future != null)
			future.cancel(true);

		if (Geocoder.isPresent())
			future = Config.getThreadPool().submit(new AndroidGeocode(loc, callback));
		else
			future = new WebExecutor(null, new Geocode(loc), callback).showProgress(false).showError(false).execute();
	}

	public void getFromLocationName(final String location, final GoogleGeocoderComplete callback) {
		if (future != null)
			future.cancel(true);

		if (Geocoder.isPresent())
			future = Config.getThreadPool().submit(new AndroidGeocode(location, callback));
		else
			future = new WebExecutor(null, new Geocode(location), callback).showProgress(false).showError(false).execute();
	}

	/**
	 * Holds either a Location or a name, the other being null; run picks the lookup by whether loc
	 * is set and asks for at most one result.
	 */
	private static class AndroidGeocode implements Runnable {
		private final String locStr;
		private final Location loc;
		private final GoogleGeocoderComplete callback;

		private AndroidGeocode(final Location loc, final GoogleGeocoderComplete callback) {
			this.loc = loc;
			this.callback = callback;
			this.locStr = null;
		}

		private AndroidGeocode(final String locStr, final GoogleGeocoderComplete callback) {
			this.callback = callback;
			this.loc = null;
			this.locStr = locStr;
		}

		@Override
		public void run() {
			try {
				if (Thread.currentThread().isInterrupted())
					return;
				List<Address> addresses;
				if (loc != null)
					addresses = getInstance().androidGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				else
					addresses = getInstance().androidGeocoder.getFromLocationName(locStr, 1);
				// Checked again after the blocking call so a lookup cancelled in the meantime
				// never reaches the callback.
				if (Thread.currentThread().isInterrupted())
					return;
				if (addresses != null && addresses.size() > 0 && callback != null)
					callback.complete(addresses.get(0));
			} catch (final Exception ignored) {
				ignored.printStackTrace();
			}
		}
	}

	private static class Geocode extends SuperRequest<Address> {
		private final String params;

		private Geocode(final Location loc) {
			// The locale is read at construction; for 32.1, 34.8 and language "en" params is
			// "latlng=32.1,34.8&language=en".
			params = "latlng=" + loc.getLatitude() + "," + loc.getLongitude() + "&language=" + locale.getLanguage();
		}

		private Geocode(final String address) {
			params = "address=" + Utils.urlEncode(address) + "&language=" + locale.getLanguage();
		}

		@Override
		protected HttpRequestBase getRequest() throws Exception {
			requestStr = BASE + params;
			return new HttpGet(requestStr);
		}

		@Override
		protected Address processResult(final HttpResponse response) throws Exception {
			resultStr = EntityUtils.toString(response.getEntity());

			final Address address = new Address(locale);
			// Only the first result is used; an empty "results" array makes getJSONObject(0) throw
			// JSONException.
			final JSONObject json = new JSONObject(resultStr).getJSONArray("results").getJSONObject(0);

			final String fullAddress = json.getString("formatted_address");
			final String[] addressArr = fullAddress.split(",");
			for (int i = 0; i < addressArr.length; i++) {
				final String addressPart = addressArr[i];
				address.setAddressLine(i, StringUtils.normalizeSpace(addressPart));
			}

			// A missing lat or lng becomes 0.0, but a missing geometry or location object throws.
			final double lat = json.getJSONObject("geometry").getJSONObject("location").optDouble("lat", 0.0);
			final double lng = json.getJSONObject("geometry").getJSONObject("location").optDouble("lng", 0.0);
			address.setLatitude(lat);
			address.setLongitude(lng);

			return address;
		}
	}

	public interface GoogleGeocoderComplete extends OnComplete<Address> {
		void complete(Address object);
	}
}
