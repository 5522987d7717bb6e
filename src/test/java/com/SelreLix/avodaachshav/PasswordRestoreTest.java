/*
 * Starts the test server and signs up one user before each test, then drives ForgetPassActivity by
 * typing an address and clicking its send layout. Known and unknown addresses both reach the
 * server and produce different toasts, and a known one also finishes the screen. A malformed
 * address is refused before any request is queued. The server is stopped after each test.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.selrelix.library.model.Config;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import support.TestServer;

/** Password restore on ForgetPassActivity. */
@RunWith(RobolectricTestRunner.class)
public class PasswordRestoreTest {

    private StubServer server;
    private ForgetPassActivity screen;

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // The account must exist before the screen opens, so the known-address case has an email
        // to match.
        SignInTest.signUp("Dana Levi", "dana@example.com", "secret1");
        screen = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private String send(String email) {
        ((EditText) screen.findViewById(R.id.login_email_forget)).setText(email);
        screen.findViewById(R.id.conLayout_forget).performClick();
        // The toast is the only sign that a reply arrived, so every call waits for one.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void knownAddressIsSentAndCloses() {
        assertEquals(screen.getString(R.string.email_sent_), send("dana@example.com"));
        // Idling the main looper runs whatever the reply posted, including finish.
        ShadowLooper.idleMainLooper();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void unknownAddressToastsAndStays() {
        assertEquals(screen.getString(R.string.email_doesn_t_exists), send("noone@example.com"));
        ShadowLooper.idleMainLooper();
        assertFalse(screen.isFinishing());
    }

    @Test
    public void invalidAddressToastsAndSendsNothing() {
        // The thread pool's task count must not change, so a malformed address is rejected without
        // queueing a request.
        long before = Config.getThreadPool().getTaskCount();
        assertEquals(screen.getString(R.string.incorrect_email_entered), send("dana@"));
        assertEquals(before, Config.getThreadPool().getTaskCount());
    }
}
