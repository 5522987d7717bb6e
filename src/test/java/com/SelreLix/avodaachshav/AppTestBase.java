/*
 * Base of the Robolectric screen tests. Each test gets its own StubServer through the JUnit before
 * and after hooks. The static helpers drive a screen as a user would, idling the main looper after
 * every action so listeners and layout have run before the test checks views.
 */
package com.SelreLix.avodaachshav;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

import static org.robolectric.Shadows.shadowOf;

import stubserver.StubServer;
import support.TestServer;

/** Shared by the screen tests: a stand-in server per test and the job-search screen with its lists loaded. */
abstract class AppTestBase {

    StubServer server;

    @Before
    public void startServer() {
        server = TestServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    static JobMainActivity openJobSearch() {
        JobMainActivity a = Robolectric.buildActivity(JobMainActivity.class).setup().get();
        // Both spinners are filled from server replies that arrive in the background, so the test
        // polls until both adapters exist.
        TestServer.waitFor(() -> a.sresidentialarea.getAdapter() != null && a.stypes.getAdapter() != null);
        idle();
        return a;
    }

    /** Runs what is due on the main looper and one frame (layout, animations). */
    static void idle() {
        ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
    }

    /** Selects as the spinner's drop-down does: the spinner lays out, then tells its listener. */
    static void pick(Spinner spinner, int position) {
        // Passing false turns off the selection animation.
        spinner.setSelection(position, false);
        idle();
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String nextStarted(Activity a) {
        Intent i = shadowOf(a).getNextStartedActivity();
        // An explicit intent gives its class name and an implicit one its action; null means
        // nothing was started.
        return i == null ? null : i.getComponent() == null ? i.getAction() : i.getComponent().getClassName();
    }
}
