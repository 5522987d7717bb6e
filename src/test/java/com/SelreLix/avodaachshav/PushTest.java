/*
 * Simulates GCM delivery: a REGISTRATION or RECEIVE intent reaches GCM's receiver, which starts
 * GCMIntentService, and runService then builds that service from the matching started intent.
 * Registration stores a device token both in App's preferences and in Config's preferences. A
 * received message posts a notification that opens SplashActivity. It also starts PopUpActivity
 * over the open app, which shows the alert text in a dialog.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import com.selrelix.library.model.Config;

import support.TestServer;
import utils.App;

/** GCM registration, messages as notifications, and the pop-up. */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /** Runs GCMIntentService on the next intent GCM's receiver started it with, as Android would. */
    private void runService(String action) {
        // Idling first lets the receiver run and queue its service start. The loop then discards
        // started services until one has the wanted action; if none does, getNextStartedService
        // returns null and getAction throws.
        ShadowLooper.idleMainLooper();
        Intent intent;
        do {
            intent = shadowOf(app).getNextStartedService();
        } while (!action.equals(intent.getAction()));
        // create followed by startCommand with flags 0 and start id 1 delivers the intent once.
        Robolectric.buildService(GCMIntentService.class, intent).create().startCommand(0, 1);
    }

    @Test
    public void startRegistersAndStoresTheDeviceToken() {
        // The token starts empty, and the wait ends once the stored token begins with the prefix
        // shown.
        assertEquals("", App.sharedPreferences.getString(App.PREFS_GCM_DEVICE_TOKEN, null));
        runService("com.google.android.c2dm.intent.REGISTRATION");
        TestServer.waitFor(() -> App.sharedPreferences.getString(App.PREFS_GCM_DEVICE_TOKEN, "").startsWith("APA91b"));
        // the library's receiver hands the same id to the preferences that sign-up sends
        assertEquals(App.sharedPreferences.getString(App.PREFS_GCM_DEVICE_TOKEN, ""), Config.getPreferences().getGCMDeviceToken());
    }

    /**
     * Delivers a push message as GCM does: its RECEIVE broadcast, then the service it starts.
     * Returns the screen the service started over the open app.
     */
    private Intent receive(String alert) {
        shadowOf(app).grantPermissions("com.google.android.c2dm.permission.SEND");
        // The message extra is JSON with the alert text and a PushType of NewServiceCall; the
        // alert is inserted unescaped, so it must contain no double quote.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .setPackage(app.getPackageName()).putExtra("message", "{\"alert\":\"" + alert + "\",\"PushType\":\"NewServiceCall\"}"));
        runService("com.google.android.c2dm.intent.RECEIVE");
        TestServer.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null);
        // Consumes the first activity started after delivery.
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void messageBecomesNotificationThatOpensTheApp() throws Exception {
        receive("New job near you");
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        TestServer.waitFor(() -> shadowOf(nm).size() == 1);

        Notification n = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("New job near you", n.extras.getString(Notification.EXTRA_TEXT));
        // Sending the content intent launches SplashActivity with who set to ServiceCall, so the
        // app opens through the splash.
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("ServiceCall", opened.getStringExtra("who"));
    }

    @Test
    public void messageWhileTheAppIsOpenShowsThePopUp() {
        Intent started = receive("Hello");
        assertEquals(GCMIntentService.PopUpActivity.class.getName(), started.getComponent().getClassName());
        // FLAG_ACTIVITY_NEW_TASK is required because the pop-up is started from a service rather
        // than an activity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        GCMIntentService.PopUpActivity popUp = Robolectric.buildActivity(GCMIntentService.PopUpActivity.class, started).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Hello", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog finishes the pop-up once the looper runs.
        dialog.cancel();
        ShadowLooper.idleMainLooper();
        assertTrue(popUp.isFinishing());
    }
}
