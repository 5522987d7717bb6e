/*
 * Checks what application start leaves in Config on a 360x640 dp xhdpi screen, along with the
 * default locale and the GCM hooks. The first test depends on the app's start having run init
 * already. It then calls init again to see the cache folder emptied and a location stored.
 * restoreLocale puts back the JVM default locale, since setDefaultLocale changes it for later
 * tests. Asynchronous results are awaited with TestServer.waitFor.
 */
package com.selrelix.library.model;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.selrelix.library.utils.StorageUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.*;

import javax.imageio.ImageIO;

import support.TestServer;

@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ConfigTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Locale locale = Locale.getDefault();

    @After
    public void restoreLocale() {
        Locale.setDefault(locale);
    }

    @Test
    public void appStartSetsUpScreenPoolImageLoaderCachesAndLocationFix() throws Exception {
        // utils.App called Config.THIS.init at start
        assertSame(app, Config.getContext());
        // xhdpi is twice mdpi, so 360x640 dp gives 720x1280 px.
        assertEquals("(720,1280)", Config.getScreenDimens().toStr());
        // Four threads per processor but never fewer than five, e.g. one processor gives max(5, 4)
        // = 5.
        assertEquals(Math.max(5, Runtime.getRuntime().availableProcessors() * 4), Config.getThreadPool().getMaximumPoolSize());

        File png = new File(app.getFilesDir(), "dot.png");
        // javax.imageio writes a real 8x6 PNG on the JVM so the image loader has a file to decode.
        ImageIO.write(new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB), "png", png);
        List<Bitmap> loaded = new ArrayList<>();
        ImageLoader.getInstance().loadImage("file://" + png.getAbsolutePath(), new SimpleImageLoadingListener() {
            @Override
            public void onLoadingComplete(String uri, android.view.View view, Bitmap bitmap) {
                loaded.add(bitmap);
            }
        });
        TestServer.waitFor(() -> !loaded.isEmpty());
        assertEquals(8, loaded.get(0).getWidth());
        // The loader's set-up decodes bitmaps to RGB_565.
        assertEquals(Bitmap.Config.RGB_565, loaded.get(0).getConfig());

        // a new start empties the cache folder and takes a location fix
        File stale = new File(StorageUtils.getAppCacheDir(), "stale.tmp");
        assertTrue(stale.createNewFile());
        // Nothing is stored yet; the location arrives only after permission is granted and init
        // runs again.
        assertFalse(Config.hasLocation());
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Config.THIS.init(app);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(32.08);
        fix.setLongitude(34.78);
        // Simulated after init, so the listener init registered receives it.
        shadowOf(app.getSystemService(LocationManager.class)).simulateLocation(fix);
        TestServer.waitFor(() -> !stale.exists() && Config.hasLocation());
        // A new ConfigPreferences reads it back, showing the location was persisted and not only
        // held in memory.
        assertEquals(32.08, new ConfigPreferences(app).getLastLocation().getLatitude(), 1e-9);
    }

    @Test
    public void defaultLocaleSetsTheJvmAndTheAppResources() {
        Config.THIS.setDefaultLocale(Language.Hebrew);
        assertEquals(Language.Hebrew, Config.getDefaultLocale());
        // Checked through the language code of the app's resource configuration, converted back to
        // a Language.
        assertEquals(Language.Hebrew, Language.fromCode(app.getResources().getConfiguration().locale.getLanguage()));
    }

    @Test
    public void gcmMessagesReachTheApplicationAndWaitingEndsOnTheDeviceToken() {
        Config.THIS.onGCMBroadcastReceived(app, "new job nearby");
        // The message must appear in the log under the "GVM" tag.
        assertEquals("new job nearby", ShadowLog.getLogsForTag("GVM").get(0).msg);

        Handler main = new Handler(Looper.getMainLooper());
        List<Boolean> answers = new ArrayList<>();
        ShadowLooper.idleMainLooper(); // the start's GCM registration stores a token: start without one
        Config.getPreferences().setGCMDeviceToken("");
        // With the token empty and both numbers 0, the callback answers false.
        Config.waitForGCM(main, 0, 0, answers::add);
        TestServer.waitFor(() -> answers.size() == 1);
        Config.getPreferences().setGCMDeviceToken("device-token");
        // With a token stored, the callback answers true.
        Config.waitForGCM(main, 0, 60000, answers::add);
        TestServer.waitFor(() -> answers.size() == 2);
        assertEquals(List.of(false, true), answers);
    }
}
