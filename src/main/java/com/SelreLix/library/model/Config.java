/*
 * Enum singleton holding app-wide state: the Application context, real screen size, density,
 * preferences, a shared thread pool and the last known location, all reached through static
 * getters on THIS. init must run before any getter is used. It resets earlier state, builds the
 * globals, cleans the caches, sets up the image loader and starts a location lookup. Cache
 * cleaning moves off the main thread onto the pool. GCM events go to the Application when it
 * listens for them, and waitForGCM polls for a device token.
 */
package com.selrelix.library.model;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import com.selrelix.library.controller.GCMBroadcastReceiver;
import com.selrelix.library.controller.LocationResolver;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.selrelix.SendDebugError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.time.StopWatch;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum Config {

    THIS;

    public static final boolean DEBUG = false;

    private Application context;
    private DimensionsRect screenDimension;
    private Density density;
    private ConfigPreferences preferences;
    private ThreadPoolExecutor threadPool;

    private Location mostRecentLocation;

    public static void cleanAllCache() {
        // On the main thread, the disk and memory cleaning is queued on the pool; on any other
        // thread it runs inline and blocks the caller.
        if (AndroidUtils.isMainThread()) getThreadPool().submit(cleanAllCacheTask);
        else cleanAllCacheTask.run();
    }

    public static void cleanMemoryCache() {
        if (AndroidUtils.isMainThread()) getThreadPool().submit(cleanMemoryTask);
        else cleanMemoryTask.run();
    }

    public static void finishAll() {
        final Intent intent = new Intent(SuperActivity.SUPER_ACTIVITY_BROADCAST);
        intent.putExtra(SuperActivity.SUPER_ACTIVITY_BROADCAST_FINISH_ALL, true);
        Config.getContext().sendBroadcast(intent);
    }

    public static Application getContext() {
        return THIS.context;
    }

    public static Language getDefaultLocale() {
        return Language.fromCode(Locale.getDefault().getLanguage());
    }

    public static Density getDensity() {
        return THIS.density;
    }

    public static Location getLocation() {

        // Loaded from preferences the first time, then served from memory.
        if (THIS.mostRecentLocation == null) THIS.mostRecentLocation = Config.getPreferences().getLastLocation();
        return THIS.mostRecentLocation;
    }

    public static ConfigPreferences getPreferences() {
        return THIS.preferences;
    }

    public static DimensionsRect getScreenDimens() {
        return THIS.screenDimension;
    }

    public static ThreadPoolExecutor getThreadPool() {
        return THIS.threadPool;
    }

    public static boolean hasLocation() {
        // A zero latitude or a zero longitude counts as no location.
        return Config.getLocation().getLatitude() != 0 && Config.getLocation().getLongitude() != 0;
    }

    public static void setLocation(final Location location) {
        // A null location is ignored, so the last known one stays in memory and in preferences.
        if (location != null) {
            THIS.mostRecentLocation = location;
            Config.getPreferences().setLastLocation(location);
        }
    }

    /**
     * Polls on the handler every 500 ms. Example with minWait 1000 and timeout 5000: checks before
     * 1000 ms only reschedule. If the token appears at 2300 ms, the check near 2500 ms reports
     * true; with no token, the first check past 5000 ms reports false. If timeout is below
     * minWait, the first check after minWait with no token reports false.
     */
    public static void waitForGCM(final Handler handler, final long minWait, final long timeout, final OnComplete<Boolean> callback) {
        final StopWatch sw = new StopWatch();
        sw.start();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (sw.getTime() < minWait) handler.postDelayed(this, 500);
                else if (StringUtils.isNotBlank(Config.getPreferences().getGCMDeviceToken())) {
                    sw.stop();
                    callback.complete(true);
                } else if (sw.getTime() > timeout) {
                    sw.stop();
                    callback.complete(false);
                } else handler.postDelayed(this, 500);
            }
        });
    }

    public void clean() {
        try {
            context = null;
            if (threadPool != null) {
                // shutdownNow interrupts running tasks and drains the queue; purge then clears any
                // cancelled futures.
                threadPool.shutdownNow();
                threadPool.purge();
            }
            if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
        } catch (Throwable t) {
        }
    }

    public void init(final Application context) {
        // Calling clean first lets init be repeated, since the old pool and image loader are shut
        // down before new ones are made.
        this.clean();
        this.context = context;
        this.initGlobals();
        // Needs the pool built by initGlobals, since a call from the main thread submits the task
        // to it.
        Config.cleanAllCache();
        this.initImageLoader();
        LocationResolver.findLocation(1000L);
    }

    public void onGCMBroadcastReceived(final Context context, final String msg) {
        // Messages reach the app only when the Application implements the GCM listener; otherwise
        // they are dropped.
        if (THIS.context instanceof GCMBroadcastReceiver.GCMBroadcastListener) ((GCMBroadcastReceiver.GCMBroadcastListener) THIS.context).onReceiveGCM(context, msg);
    }

    public void onGCMBroadcastRegistered(final Context context, final String regId) {
        if (THIS.context instanceof GCMBroadcastReceiver.GCMBroadcastListener) ((GCMBroadcastReceiver.GCMBroadcastListener) THIS.context).onRegisterGCM(context, regId);
    }

    public void setDefaultLocale(final Language l) {
        // Sets both the JVM default locale and the resources configuration, so string lookups use
        // the new language.
        Locale.setDefault(l.getLocale());
        final Configuration configuration = new Configuration();
        configuration.locale = l.getLocale();
        Config.getContext().getResources().updateConfiguration(configuration, Config.getContext().getResources().getDisplayMetrics());
    }

    @SuppressWarnings("deprecation")
    private DimensionsRect getRealScreenDimens(final Application context) {
        // The resource metrics serve as a fallback when the real size cannot be read.
        int width = context.getResources().getDisplayMetrics().widthPixels, height = context.getResources().getDisplayMetrics().heightPixels;
        final DisplayMetrics dm = new DisplayMetrics();
        final Display disp = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        try {
            // From API 17, getRealMetrics gives the full display size.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                disp.getRealMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
            } else {
                // Older platforms expose the raw size only through hidden methods
                final Method mGetRawH = Display.class.getMethod("getRawHeight");
                final Method mGetRawW = Display.class.getMethod("getRawWidth");
                width = (Integer) mGetRawW.invoke(disp);
                height = (Integer) mGetRawH.invoke(disp);
            }
        } catch (final Exception ex) {
        }
        return new DimensionsRect(width, height);
    }

    private void initGlobals() {
        SendDebugError.setUncaughtException();
        this.screenDimension = this.getRealScreenDimens(context);
        this.density = new Density(context.getResources());
        this.preferences = new ConfigPreferences(context);
        // Core and maximum sizes are equal at max(5, cores × 4): 2 cores give 8 threads, and 1
        // core gives 5. With an unbounded queue, extra tasks wait instead of adding threads.
        this.threadPool = new ThreadPoolExecutor(Math.max(5, Runtime.getRuntime().availableProcessors() * 4), Math.max(5, Runtime.getRuntime().availableProcessors() * 4), 60L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Idle threads, core ones included, end after 60 seconds.
        this.threadPool.allowCoreThreadTimeOut(true);
    }

    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel, images are downsampled by powers of two, and only the
        // disk cache is enabled.
        final DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).resetViewBeforeLoading(true).cacheInMemory(false).cacheOnDisc(true).build();

        final ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).defaultDisplayImageOptions(defaultOptions).build();

        ImageLoader.getInstance().init(config);
        L.disableLogging();
    }

    public void printDebug() {

    }

    public void printMemLog() {

    }

    private static final Runnable cleanAllCacheTask = new Runnable() {
        @Override
        public void run() {
            try {
                // A failure to clean the cache directory is ignored, so the image caches are still
                // cleared.
                FileUtils.cleanDirectory(StorageUtils.getAppCacheDir());
            } catch (final IOException ignored) {
            }
            if (ImageLoader.getInstance().isInited()) {
                ImageLoader.getInstance().clearMemoryCache();
                ImageLoader.getInstance().clearDiscCache();
            }
            System.gc();
        }
    };

    private static final Runnable cleanMemoryTask = new Runnable() {
        @Override
        public void run() {
            // Clears only images held in memory and leaves the disk caches.
            if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().clearMemoryCache();
            System.gc();
        }
    };

}
