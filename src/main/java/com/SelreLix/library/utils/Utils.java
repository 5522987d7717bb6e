/*
 * Stateless static helpers, each a single call with no shared state, so any thread may use them.
 * Date and number formatters are made anew per call rather than cached.
 */
package com.selrelix.library.utils;

import android.location.Address;
import android.util.Patterns;

import org.apache.commons.lang3.StringUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Plain helpers for time stamps, formatting, validation and url encoding. None of them throws a
 * checked exception, because some callers are field initializers.
 */
public final class Utils {

	private Utils() {
	}

	/**
	 * The instant in the given SimpleDateFormat pattern, in the default locale and time zone.
	 */
	public static String formatDate(final long millis, final String pattern) {
		// An invalid pattern throws IllegalArgumentException, which is unchecked.
		return new SimpleDateFormat(pattern).format(new Date(millis));
	}

	/**
	 * A new grouping formatter per call, since NumberFormat is not thread-safe and the crash report
	 * may run on any thread.
	 */
	public static NumberFormat getNumberFormat() {
		return NumberFormat.getNumberInstance();
	}

	/**
	 * The current time in milliseconds as text, safe inside a file name.
	 */
	public static String getTimestamp() {
		return String.valueOf(System.currentTimeMillis());
	}

	/**
	 * A cache-busting query fragment "timestamp=<ms>", with no leading ? or &, since callers append
	 * it right after one of them.
	 */
	public static String getURLTimestamp() {
		// For example "timestamp=123" when the clock reads 123 ms; a fresh value per call defeats
		// caches.
		return "timestamp=" + System.currentTimeMillis();
	}

	/**
	 * The address lines, trimmed and without blank ones. Never null.
	 */
	public static ArrayList<String> toSimpleAddress(final Address address) {
		final ArrayList<String> list = new ArrayList<String>();
		if (address == null) return list;
		// The index is inclusive, and getMaxAddressLineIndex is -1 for an address with no lines,
		// so then the loop is skipped.
		for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
			// StringUtils.trim passes null through, and isNotBlank rejects it.
			final String line = StringUtils.trim(address.getAddressLine(i));
			if (StringUtils.isNotBlank(line)) list.add(line);
		}
		return list;
	}

	/**
	 * UTF-8 url encoding; "" for null and the input itself if encoding fails.
	 */
	public static String urlEncode(final String s) {
		if (s == null) return "";
		try {
			// Spaces become '+', and reserved characters such as & and = become %XX escapes, so
			// the text fits inside a query value.
			return URLEncoder.encode(s, "UTF-8");
		} catch (final UnsupportedEncodingException e) {
			return s;
		}
	}

	public static boolean validateEmail(final String email) {
		// isNotBlank runs first, so null never reaches the matcher.
		return StringUtils.isNotBlank(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	/**
	 * True when the password is not null and its length lies between minLength and maxLength,
	 * both included.
	 */
	public static boolean validatePassword(final String password, final int minLength, final int maxLength) {
		// With 6 and 12, "abcde" fails and "abcdef" passes; length counts UTF-16 units.
		return password != null && password.length() >= minLength && password.length() <= maxLength;
	}
}
