/*
 * Exercises the sign-in form of SignUpActivity against a fresh stub server that holds one user
 * created in setUp. Tests type into the email and password fields and press the sign-in layout.
 * The request runs on Config's thread pool, so tests wait for the screen to finish or for a toast
 * to appear. The token and user type stored in App.sharedPreferences show whether sign-in took
 * effect.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.WebExecutor;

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
import utils.App;
import web.SignUpByEmail;

/** Signing in on SignUpActivity. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    private StubServer server;
    private SignUpActivity screen;

    /** Creates a user on the server through the app's own sign-up request, then forgets its token. */
    public static void signUp(String name, String email, String password) throws Exception {
        // Runs synchronously, so the user exists before the activity is built; the user type
        // stored at this moment is sent along with the user.
        WebExecutor.executeSync(new SignUpByEmail(App.SECRET_KEY, name, "0501234567", email, password));
        // Clearing token and type makes every test start signed out, so any value seen later came
        // from sign-in.
        App.sharedPreferences.edit().putString("accessToken", "").putString("TypeUser", "").commit();
    }

    @Before
    public void setUp() throws Exception {
        server = TestServer.start();
        // Must come before signUp: the server records this type for the user, and a successful
        // sign-in brings it back after signUp has cleared it.
        App.sharedPreferences.edit().putString("TypeUser", App.BABYSITTER).commit();
        signUp("Dana Levi", "dana@example.com", "secret1");
        screen = Robolectric.buildActivity(SignUpActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void signIn(String email, String password) {
        ((EditText) screen.findViewById(R.id.login_email_up)).setText(email);
        ((EditText) screen.findViewById(R.id.login_pass_up)).setText(password);
        screen.findViewById(R.id.conLayout_up).performClick();
    }

    @Test
    public void signInStoresTokenLoadsDetailsAndCloses() {
        // The spaces around the email are dropped before sending, since the sign-in still
        // succeeds.
        signIn(" dana@example.com ", "secret1");
        TestServer.waitFor(screen::isFinishing);
        assertEquals(32, App.sharedPreferences.getString("accessToken", "").length());
        assertEquals(App.BABYSITTER, App.sharedPreferences.getString("TypeUser", ""));
        assertEquals("dana@example.com", Config.getPreferences().getUserEmail());
        assertEquals("Dana Levi", Config.getPreferences().getUserFullName());
    }

    @Test
    public void wrongPasswordToastsAndStays() {
        signIn("dana@example.com", "secret2");
        // The reply arrives off the main thread, so the assertions wait until the toast exists.
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(screen.getString(R.string.wrong_pass), ShadowToast.getTextOfLatestToast());
        assertFalse(screen.isFinishing());
        assertEquals("", App.sharedPreferences.getString("accessToken", ""));
    }

    @Test
    public void invalidInputSendsNothing() {
        // Counting the pool's tasks before and after shows that none of the three rejected inputs
        // submitted a request.
        long before = Config.getThreadPool().getTaskCount();
        signIn("dana@example", "secret1");
        // A blank password and a 21-character one are rejected like the malformed email, and no
        // toast is shown for any of them.
        signIn("dana@example.com", "   ");
        signIn("dana@example.com", "123456789012345678901");
        ShadowLooper.idleMainLooper();
        assertEquals(before, Config.getThreadPool().getTaskCount());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuSignsOutAndLinkOpensRestore() {
        App.sharedPreferences.edit().putString("accessToken", "t").commit();
        assertTrue(shadowOf(screen).clickMenuItem(R.id.action_settings));
        // Sign-out stores an empty string rather than removing the key, so the null default is not
        // returned.
        assertEquals("", App.sharedPreferences.getString("accessToken", null));

        screen.findViewById(R.id.forget_pass).performClick();
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ForgetPassActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }
}
