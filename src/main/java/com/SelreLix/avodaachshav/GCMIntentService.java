/*
 * Receives GCM push messages and shows each one as a notification, and also as a popup dialog when
 * this app seems to be in front. onRegistered stores the device token in App's shared preferences.
 * onMessage parses the JSON in the "message" extra and maps its PushType to a short type, which
 * SplashActivity receives as the "who" extra. It then calls sendNotification and, depending on
 * isApplicationSentToBackground, send_alert, which starts the nested PopUpActivity.
 */
package com.SelreLix.avodaachshav;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import utils.App;


public class GCMIntentService extends GCMBaseIntentService {

	private String message;

	public GCMIntentService() {
		super("YOUR_GCM_SENDER_ID");

	}

	@Override
	protected void onRegistered(final Context context, final String regId) {
		// commit writes synchronously, and a new registration overwrites the previous token.
		App.sharedPreferences.edit().putString("PREFS_GCM_DEVICE_TOKEN", regId).commit();
	}

	@Override
	protected void onUnregistered(final Context context, final String regId) {
	}

	public void send_alert(String message, final String who) {
		Intent popUp = new Intent(this, PopUpActivity.class).putExtra("message", message);
		// A service is not an activity context, so starting an activity from it requires
		// FLAG_ACTIVITY_NEW_TASK.
		popUp.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getApplication().startActivity(popUp);
	}

	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	public static final int NOTIFICATION_ID = 1;

	/**
	 * Posts msg as an expandable notification that opens SplashActivity with who when tapped. Any
	 * exception is printed and that notification is not posted.
	 */
	private void sendNotification(String msg, String who) {
		try {
			createNotificationChannel();
			Intent i = new Intent(getApplicationContext(), SplashActivity.class).putExtra("who", who);
			// With these flags, an existing SplashActivity at the top of the stack is reused and
			// gets the intent instead of a new copy being created.
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// The fixed request code and FLAG_UPDATE_CURRENT make every notification share one
			// PendingIntent whose extras are replaced. After a ServiceCall push and then a
			// MalfunctionsCall push, tapping either notification opens SplashActivity with who =
			// MalfunctionsCall.
			PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this,"CHANNEL_ID")
					.setAutoCancel(true)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(getString(R.string.app_name))
					.setStyle(new NotificationCompat.BigTextStyle().bigText(msg))
					.setContentText(msg)
					.setContentIntent(contentIntent)
					.setVibrate(new long[]{0, 500, 1000})
					.setDefaults(NotificationCompat.DEFAULT_LIGHTS);

			NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			// On API 26 and later, the notification moves from the "CHANNEL_ID" channel named in
			// the builder to the "avd" channel created here, so it follows the settings of "avd".
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) // Android 8.0 (API level 26)
			{
				NotificationChannel mChannel = new NotificationChannel("avd", "Channel human readable title", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(mChannel);
				builder.setChannelId("avd");
			}
			// A random id keeps each notification separate instead of replacing the previous one,
			// unless two random ids happen to collide.
			notificationManager.notify(new Random().nextInt(), builder.build());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Create a NotificationChannel
	private void createNotificationChannel() {
		// Create the NotificationChannel, but only on API 26+ because
		// the NotificationChannel class is new and not in the support library
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // Android 8.0 (API level 26)
			int importance = NotificationManager.IMPORTANCE_DEFAULT;
			NotificationChannel channel = new NotificationChannel("CHANNEL_ID", "avoda", importance);
			channel.setDescription("avodaAchshav");
			// Register the channel with the system; you can't change the importance
			// or other notification behaviors after this
			NotificationManager notificationManager = getSystemService(NotificationManager.class);
			notificationManager.createNotificationChannel(channel);
		}
	}//:createNotificationChannel

	public static Activity currentActivity = null;
	public static final Object CURRENTACTIVIYLOCK = new Object();

	/**
	 * Starts activity class c in a new task from the service context.
	 */
	private void startAct(Class c) {
		Intent notificationIntent = new Intent(this, c);
		notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		this.getApplication().startActivity(notificationIntent);
	}

	@Override
	protected void onMessage(Context context, final Intent intent) {
		Bundle extr = intent.getExtras();

		String messageToDisplay = "";
		String whoToDisplay = "";

		// If the JSON has alert but no PushType, messageToDisplay keeps the alert, because it is
		// assigned before the second getString throws. If the text is not JSON, both values stay
		// empty and an empty notification is still posted.
		if (extr.getString("message") != null) {
			final String messageText = extr.getString("message");
			try {
				final JSONObject payload = new JSONObject(messageText);
				messageToDisplay = payload.getString("alert");
				whoToDisplay = payload.getString("PushType");
			} catch (final Exception ignore) {
				ignore.printStackTrace();
			}
		}

		String pushType="";
		// Only NewServiceCall and NewMalfunctionsCall are recognised; any other PushType yields an
		// empty type.
		if(whoToDisplay.equals("NewServiceCall")){
			pushType="ServiceCall";
		}else if(whoToDisplay.equals("NewMalfunctionsCall")){
			pushType="MalfunctionsCall";
		}
		sendNotification(messageToDisplay,pushType);
		// The popup is skipped only when another package's activity is on top. It also appears
		// when the task list comes back empty.
		if (!isApplicationSentToBackground(context)) {
			send_alert(messageToDisplay, pushType);
		}

	}

	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);

		// getRunningTasks(1) returns at most the top task. The result is true only when that
		// task's top activity belongs to a different package.
		return !tasks.isEmpty() && !tasks.get(0).topActivity.getPackageName().equals(context.getPackageName());
	}

	@Override
	protected void onError(Context context, String errorId) {

	}

	/**
	 * Shows the "message" extra in a dialog titled with the app name. The dialog has no buttons,
	 * and cancelling it finishes this activity as well.
	 */
	public static class PopUpActivity extends Activity {
		@Override
		protected void onCreate(final Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);

			// From Honeycomb on, the dialog uses the Holo minimum-width dialog theme, and older
			// versions take the default theme. The two branches are otherwise identical.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				new AlertDialog.Builder(this, android.R.style.Theme_Holo_Dialog_MinWidth).setIcon(R.drawable.ic_launcher).setTitle(this.getString(R.string.app_name)).setMessage(this.getIntent().getStringExtra("message")).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						PopUpActivity.this.finish();
					}
				}).show();
			} else {
				new AlertDialog.Builder(this).setIcon(R.drawable.ic_launcher).setTitle(this.getString(R.string.app_name)).setMessage(this.getIntent().getStringExtra("message")).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(final DialogInterface dialog) {
						PopUpActivity.this.finish();
					}
				}).show();
			}
		}
	}

}
