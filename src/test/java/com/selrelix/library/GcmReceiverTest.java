/*
 * Sends push broadcasts to the library's receiver and checks what reaches the Application.
 * RecordingApp is installed as the test application and logs each call it gets. push builds an
 * intent from the push action name with the app's package as category, adds extras given as name
 * and value pairs, and idles the main looper so the receiver has run.
 */
package com.selrelix.library;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import utils.App;

/** The library's push receiver hands messages and registrations to the app's Application. */
@RunWith(RobolectricTestRunner.class)
@Config(application = GcmReceiverTest.RecordingApp.class)
public class GcmReceiverTest {

    public static class RecordingApp extends App {
        final List<String> got = new ArrayList<>();

        @Override
        public void onReceiveGCM(final Context context, final String msg) {
            // The base method runs first so App's own handling stays in place; only then is the
            // call recorded.
            super.onReceiveGCM(context, msg);
            got.add("message " + msg);
        }

        @Override
        public void onRegisterGCM(final Context context, final String regID) {
            super.onRegisterGCM(context, regID);
            got.add("registered " + regID);
        }
    }

    private RecordingApp app;

    @Before
    public void setUp() {
        app = (RecordingApp) RuntimeEnvironment.getApplication();
        // Idling and then clearing drops anything recorded while the application started, so tests
        // see only their own pushes.
        shadowOf(Looper.getMainLooper()).idle();
        app.got.clear();
    }

    private void push(final String action, final String... extras) {
        final Intent intent = new Intent("com.google.android.c2dm.intent." + action).addCategory(app.getPackageName());
        // Extras come as name, value pairs, so callers must pass an even count.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void messagesAndRegistrationsReachTheApplication() {
        push("RECEIVE", "message", "hello");
        push("REGISTRATION", "registration_id", "device-1");
        assertEquals(List.of("message hello", "registered device-1"), app.got);
    }

    @Test
    public void blankExtrasAreSkippedAndAMessageWinsOverARegistration() {
        push("RECEIVE");
        // A blank message and an empty registration ID reach neither method.
        push("RECEIVE", "message", " ", "registration_id", "");
        // Even under the receive action, a registration ID is passed on when the message is blank.
        push("RECEIVE", "message", " ", "registration_id", "device-2");
        // With both present only the message is passed on, giving the recorded order registration
        // then message.
        push("RECEIVE", "message", "hi", "registration_id", "device-3");
        assertEquals(List.of("registered device-2", "message hi"), app.got);
    }
}
