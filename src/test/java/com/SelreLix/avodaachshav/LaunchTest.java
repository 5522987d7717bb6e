/*
 * Starts SplashActivity, waits until it finishes, then checks which screen it opened. With no
 * token stored it goes straight to job search. With a token from a real sign-up against the test
 * server, it first fetches the user's details into Config's preferences. With a token the server
 * rejects, it still opens job search.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.WebExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import support.TestServer;
import utils.App;
import web.SignUpByEmail;

/** The splash plays its animation chain, then routes by the stored token. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest extends AppTestBase {

    @Test
    public void withoutTokenOpensJobSearchAfterTheAnimations() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(splash::isFinishing);

        // the layout hides the text; only the chain's third step shows it, and login() follows the last
        assertEquals(View.VISIBLE, splash.findViewById(R.id.startPageText).getVisibility());
        assertEquals(JobMainActivity.class.getName(),
                shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void withTokenRefreshesUserDetailsAndCloses() throws Exception {
        // Signing up through WebExecutor stores a 32-character access token but leaves the stored
        // name empty, so the name checked later can only come from the splash's refresh.
        WebExecutor.executeSync(new SignUpByEmail(App.SECRET_KEY, "Dana Levi", "0501234567", "dana@example.com", "secret1"));
        assertEquals(32, App.sharedPreferences.getString("accessToken", "").length());
        assertEquals("", Config.getPreferences().getUserFullName());

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(splash::isFinishing);

        assertEquals(JobMainActivity.class.getName(), nextStarted(splash));
        assertEquals("Dana Levi", Config.getPreferences().getUserFullName());
        assertEquals("0501234567", Config.getPreferences().getUserPhone());
        assertEquals("dana@example.com", Config.getPreferences().getUserEmail());
        // The stored user id must equal the IDUser the server recorded for its only signed-up
        // user.
        assertEquals(Long.parseLong(server.users().get(0).get("IDUser")), Config.getPreferences().getUserID());
    }

    @Test
    public void withARejectedTokenStillOpensJobSearch() {
        // commit writes synchronously, so the token is in place before the splash reads it.
        App.sharedPreferences.edit().putString("accessToken", "stale").commit();

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        TestServer.waitFor(splash::isFinishing);

        assertEquals(JobMainActivity.class.getName(), nextStarted(splash));
    }
}
