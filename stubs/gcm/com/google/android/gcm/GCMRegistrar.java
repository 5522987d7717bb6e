/*
 * Stand-in for the retired GCM client library (Google Cloud Messaging, no longer served by any
 * registry): the registrar the app calls from App.setupGCM. Registration is answered here, in
 * place of Google's service: register delivers a REGISTRATION intent with a new "registration_id"
 * to the app's receivers for it; GCMBroadcastReceiver hands it to the app's GCMIntentService.
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;

import java.security.SecureRandom;
import java.util.List;

public final class GCMRegistrar {

	static final String INTENT_FROM_GCM_REGISTRATION_CALLBACK = "com.google.android.c2dm.intent.REGISTRATION";
	static final String INTENT_FROM_GCM_MESSAGE = "com.google.android.c2dm.intent.RECEIVE";
	static final String PERMISSION_GCM_INTENTS = "com.google.android.c2dm.permission.SEND";
	static final String EXTRA_REGISTRATION_ID = "registration_id";
	static final String EXTRA_UNREGISTERED = "unregistered";
	static final String EXTRA_ERROR = "error";

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Throws UnsupportedOperationException when the device cannot receive GCM messages. */
	public static void checkDevice(Context context) {
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.FROYO) {
			throw new UnsupportedOperationException("Device must be at least API Level 8 (instead of " + Build.VERSION.SDK_INT + ")");
		}
	}

	/**
	 * Throws IllegalStateException unless the app declares receivers for GCM's registration and
	 * message actions, each protected by the permission GCM sends with.
	 */
	public static void checkManifest(Context context) {
		PackageManager pm = context.getPackageManager();
		String packageName = context.getPackageName();
		for (String action : new String[]{INTENT_FROM_GCM_REGISTRATION_CALLBACK, INTENT_FROM_GCM_MESSAGE}) {
			List<ResolveInfo> receivers = pm.queryBroadcastReceivers(new Intent(action).setPackage(packageName), 0);
			if (receivers == null || receivers.isEmpty()) {
				throw new IllegalStateException("No receiver allowed to receive " + action);
			}
			for (ResolveInfo info : receivers) {
				if (!PERMISSION_GCM_INTENTS.equals(info.activityInfo.permission)) {
					throw new IllegalStateException("Receiver " + info.activityInfo.name + " must have permission " + PERMISSION_GCM_INTENTS);
				}
			}
		}
	}

	/** The stored registration id, or "" when the app is not registered yet. */
	public static String getRegistrationId(Context context) {
		return getPreferences(context).getString(PROPERTY_REG_ID, "");
	}

	/**
	 * Registers the app with the given sender ids. The answer comes as GCM's does: a REGISTRATION
	 * intent with a new registration id, delivered to the app's receivers for it.
	 */
	public static void register(Context context, String... senderIds) {
		if (senderIds == null || senderIds.length == 0) {
			throw new IllegalArgumentException("No senderIds");
		}
		byte[] bytes = new byte[48];
		new SecureRandom().nextBytes(bytes);
		StringBuilder regId = new StringBuilder("APA91b");
		for (byte b : bytes) regId.append(String.format("%02x", b));

		// GCM's broadcast reaches every receiver the app declares for it
		Intent intent = new Intent(INTENT_FROM_GCM_REGISTRATION_CALLBACK).setPackage(context.getPackageName());
		intent.addCategory(context.getPackageName());
		intent.putExtra(EXTRA_REGISTRATION_ID, regId.toString());
		for (ResolveInfo info : context.getPackageManager().queryBroadcastReceivers(intent, 0)) {
			context.sendBroadcast(new Intent(intent).setClassName(context.getPackageName(), info.activityInfo.name));
		}
	}

	/** Stores the registration id the service received (empty to clear it). */
	static void setRegistrationId(Context context, String regId) {
		getPreferences(context).edit().putString(PROPERTY_REG_ID, regId).commit();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}
}
