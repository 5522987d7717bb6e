package start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.SelreLix.avodaachshav.R;

import java.net.Socket;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;

/**
 * The app's start in its host (not a test; surefire runs it only when named with -Dtest=StartApp):
 * Robolectric has created utils.App; this grants the manifest's permissions as an installer would,
 * starts the stand-in server unless one already answers at the app's server_address, launches the
 * launcher activity as a tap on the icon does, runs the main looper for 20 s of app time, so that the splash
 * routes and the next screen loads, and prints what shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageManager pm = app.getPackageManager();
        Shadows.shadowOf(app).grantPermissions(
                pm.getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);

        String[] address = app.getString(R.string.server_address).split(":");
        StubServer server = null;
        try (Socket ignored = new Socket(address[0], Integer.parseInt(address[1]))) {
            System.out.println("Using the server at " + address[0] + ":" + address[1]);
        } catch (Exception notRunning) {
            server = StubServer.start(Integer.parseInt(address[1]));
        }

        Intent launch = pm.getLaunchIntentForPackage(app.getPackageName());
        Activity screen = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        print(screen);
        // the splash animates, waits, then starts the next screen; later screens load from the server
        for (int i = 0; i < 200; i++) {
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
            Intent next = Shadows.shadowOf(screen).getNextStartedActivity();
            if (next != null) {
                screen = Robolectric.buildActivity(
                        Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            }
        }
        print(screen);
        if (server != null) {
            server.stop();
        }
    }

    private static void print(Activity screen) {
        System.out.println("Showing: " + screen.getClass().getName());
        print(screen.getWindow().getDecorView(), "  ");
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof Spinner) {
            Spinner spinner = (Spinner) view;
            StringBuilder items = new StringBuilder();
            for (int i = 0; spinner.getAdapter() != null && i < spinner.getAdapter().getCount(); i++) {
                items.append(i == 0 ? "" : " | ").append(spinner.getAdapter().getItem(i));
            }
            System.out.println(indent + "list " + view.getResources().getResourceEntryName(view.getId()) + ": " + items);
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent);
            }
        }
    }
}
