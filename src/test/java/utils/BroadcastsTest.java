package utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.SelreLix.avodaachshav.ForgetPassActivity;
import com.SelreLix.avodaachshav.SignUpActivity;
import com.selrelix.library.model.web.WebExecutor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import support.TestServer;
import web.SignUpByEmail;

/** The app-wide broadcasts of BaseActivity reach every open screen. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastsTest {

    /** No app screen overrides onRefreshed, so this one counts its calls. */
    public static class Probe extends BaseActivity {
        int refreshed;

        @Override
        protected void onRefreshed() {
            refreshed++;
        }
    }

    @Test
    public void finishAllClosesEveryOpenScreen() {
        SignUpActivity signIn = Robolectric.buildActivity(SignUpActivity.class).setup().get();
        ForgetPassActivity restore = Robolectric.buildActivity(ForgetPassActivity.class).setup().get();
        // The screens only finish after the main looper is idled, so the broadcast is delivered
        // through the looper.
        BaseActivity.finishAll();
        ShadowLooper.idleMainLooper();
        assertTrue(signIn.isFinishing());
        assertTrue(restore.isFinishing());
    }

    @Test
    public void refreshUserDetailsRefreshesEveryOpenScreen() throws Exception {
        StubServer server = TestServer.start();
        try {
            // The server holds a user before any screen asks it for user details.
            WebExecutor.executeSync(new SignUpByEmail(App.SECRET_KEY, "Dana Levi", "0501234567", "dana@example.com", "secret1"));
            Probe first = Robolectric.buildActivity(Probe.class).setup().get();
            Probe second = Robolectric.buildActivity(Probe.class).setup().get();
            first.refreshUserDetails();
            // Only the first screen calls refreshUserDetails, yet the second one must refresh as
            // well.
            TestServer.waitFor(() -> first.refreshed == 1 && second.refreshed == 1);
            // Idling once more after both counts reach 1 shows that neither screen gets a second
            // call.
            ShadowLooper.idleMainLooper();
            assertEquals(1, first.refreshed);
            assertEquals(1, second.refreshed);
        } finally {
            server.stop();
        }
    }
}
