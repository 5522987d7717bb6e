/*
 * Receives broadcasts and forwards their extras to Config.THIS: a non-blank "message" is passed on
 * as a received message, otherwise a non-blank "registration_id" is passed on as a registration.
 */
package com.selrelix.library.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrelix.library.model.Config;

import org.apache.commons.lang3.StringUtils;

public class GCMBroadcastReceiver extends BroadcastReceiver
{
	public interface GCMBroadcastListener
	{
		public void onReceiveGCM(Context context, String message);

		public void onRegisterGCM(Context context, String regId);
	}

	@Override
	public void onReceive(final Context context, final Intent intent)
	{
		if ((intent == null) || (intent.getExtras() == null)) return;

		// A message takes precedence: when both extras are present, only onGCMBroadcastReceived
		// runs. Intents with no extras or only blank values are dropped.
		if (intent.hasExtra("message") && StringUtils.isNotBlank(intent.getStringExtra("message")))
		{
			Config.THIS.onGCMBroadcastReceived(context, intent.getStringExtra("message"));

			return;
		}

		if (intent.hasExtra("registration_id") && StringUtils.isNotBlank(intent.getStringExtra("registration_id")))
		{
			Config.THIS.onGCMBroadcastRegistered(context, intent.getStringExtra("registration_id"));
		}
	}
}
