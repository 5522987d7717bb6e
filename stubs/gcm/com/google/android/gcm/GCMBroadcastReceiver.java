/*
 * Stand-in for the retired GCM client library (Google Cloud Messaging, no longer served by any
 * registry): the receiver the manifest declares for GCM's RECEIVE and REGISTRATION actions. Like
 * GCM's own, it starts the app's service <package>.GCMIntentService with the intent it got.
 */
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

	@Override
	public final void onReceive(Context context, Intent intent) {
		Intent service = new Intent(intent);
		service.setClassName(context.getPackageName(), getGCMIntentServiceClassName(context));
		context.startService(service);
	}

	/** The service that handles the intents: the app's package name + ".GCMIntentService". */
	protected String getGCMIntentServiceClassName(Context context) {
		return context.getPackageName() + ".GCMIntentService";
	}
}
