/*
 * Sets up process-wide state when the application starts and exposes it through public static
 * fields that other classes read directly. onCreate fills in the screen metrics, preferences,
 * content resolver, fonts and bar heights, registers with GCM and initialises the Facebook SDK.
 * Until it has run, those fields hold their defaults of null or 0. onReceiveGCM and onRegisterGCM
 * implement the GCM listener, and the new registration id goes to Config preferences. getLast and
 * setLast keep a list of LastEnter as one JSON string under the lastTime key.
 */
package utils;

import android.app.Activity;
import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.os.Build;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import com.selrelix.library.controller.GCMBroadcastReceiver;
import com.selrelix.library.model.Config;
import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

public class App extends Application implements GCMBroadcastReceiver.GCMBroadcastListener
{
    public static final String BABYSITTER = "Babysitter";
    public static final String SEARCH_BABYSITTER = "Parent";
    /**
     * Assigned in onCreate; Helpers.getDeviceId and getDeviceToken read it, so they only work
     * after onCreate.
     */
    public static Context appContext;
    /**
     * Private preferences file named "sharedPreferences". getLast and setLast fail on it while it
     * is still null, and their catch blocks only print that failure.
     */
    public static SharedPreferences sharedPreferences;
    /**
     * Assigned only in onCreate, so these keep the pixel size the display had at launch.
     */
    public static int screenHeight;
    public static int screenWidth;

    public static ContentResolver contentResolver;

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";

    /**
     * Both stay 0 when the platform dimen or the theme attribute cannot be resolved.
     */
    public static int statusBarHeight;
    public static int actionBarHeight;

    public static Typeface facel;
    public static Typeface facereg;

    /**
     * A dpi bucket such as 160 or 480, not a scale factor.
     */
    public static int screenDensity;

    public static final String USER_LAT = "USER_LAT";
    public static final String USER_LON = "USER_LON";

    public static int nevigationHeight;

    public static Boolean callNow;
    public static String categoryID;
    public static String callPhone;
    public static String Phone;
    public static String Name;
    public static String residentialArea;
    public static String residentialAreaName;

    @Override
    public void onCreate()
    {
        super.onCreate();

        // Config is initialised before everything else, and onRegisterGCM depends on
        // Config.getPreferences.
        Config.THIS.init(this);

        appContext = getApplicationContext();

        screenHeight = getResources().getDisplayMetrics().heightPixels;
        screenWidth = getResources().getDisplayMetrics().widthPixels;

        screenDensity = getResources().getDisplayMetrics().densityDpi;

        // Must be assigned before setupGCM, which writes the registration id into it.
        sharedPreferences = getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
        contentResolver = getContentResolver();
        // The GCMRegistrar checks inside throw when the device or manifest lacks GCM support. That
        // aborts onCreate before the fonts, bar heights and Facebook SDK are set.
        setupGCM();

        facel = Typeface.createFromAsset(getAssets(), "fonts/oronlightmf.ttf");
        facereg = Typeface.createFromAsset(getAssets(), "fonts/oronmf.ttf");

        // status bar height
        {
            // getIdentifier returns 0 when the platform has no such dimen, which leaves
            // statusBarHeight at 0.
            int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
            if (resourceId > 0)
            {
                statusBarHeight = getResources().getDimensionPixelSize(resourceId);
            }
        }

        // action bar
        {
            TypedValue tv = new TypedValue();
            // resolveAttribute is false when the theme defines no actionBarSize. Otherwise the
            // packed value is converted to pixels, e.g. 56dp at 3x density gives 168 px.
            if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            {
                actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
            }
        }

        nevigationHeight = getNavigationBarHeight();
        FacebookSdk.sdkInitialize(App.appContext);
    }

    /**
     * Returns the platform navigation_bar_height dimen in pixels, or 0 if that resource name is
     * not defined.
     */
    private int getNavigationBarHeight()
    {
        Resources resources = getResources();

        int resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android");

        if (resourceId > 0) return resources.getDimensionPixelSize(resourceId);

        return 0;
    }

    @Override
    public void onReceiveGCM(final Context context, final String msg)
    {
        Log.i("GVM", msg.toString());

    }

    @Override
    public void onRegisterGCM(final Context context, final String regID)
    {
        // Only Config preferences get the new id here; the PREFS_GCM_DEVICE_TOKEN entry is written
        // solely by setupGCM.
        Config.getPreferences().setGCMDeviceToken(regID);
    }

    public static final String TYPY_USER = "TypeUser";
    public static String JobTypeID;


    /**
     * On API 19 and later this makes the status bar translucent and gives statusBarLayout the
     * status bar height and colour, so that view fills the area behind the bar. Below API 19
     * nothing changes.
     */
    public static void setStatusBarColor(Activity activity, View statusBarLayout, int color)
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            Window w = activity.getWindow();
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            ViewGroup.LayoutParams layoutParams = statusBarLayout.getLayoutParams();
            layoutParams.height = statusBarHeight;
            statusBarLayout.setBackgroundColor(color);
        }
    }

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
    public static final String GCM_API_KEY = "YOUR_GCM_API_KEY";
    public static final String PREFS_GCM_DEVICE_TOKEN = "PREFS_GCM_DEVICE_TOKEN";

    /**
     * The current id is stored even when empty, and an empty id means no registration yet. Only
     * then does register start an asynchronous request, whose id later arrives through
     * onRegisterGCM.
     */
    private void setupGCM()
    {
        // Throws when the device cannot receive GCM messages
        GCMRegistrar.checkDevice(this);
        GCMRegistrar.checkManifest(this);

        String regId = GCMRegistrar.getRegistrationId(this);

        App.sharedPreferences.edit().putString(PREFS_GCM_DEVICE_TOKEN, regId).commit();

        if (regId.equals(""))
        {
            GCMRegistrar.register(this, GCM_SENDER_ID);
        }
    }

    public final static String lastTime = "lastTime";

    /**
     * Returns an empty list when nothing is stored or when parsing throws, printing the exception
     * in that case. The anonymous TypeToken keeps the generic element type, so Gson builds
     * LastEnter objects rather than maps.
     */
    public static ArrayList<LastEnter> getLast()
    {
        ArrayList<LastEnter> lastEnterArrayList = new ArrayList<>();

        try
        {
            String json = sharedPreferences.getString(lastTime, "");

            if (json.isEmpty())
            {
                return lastEnterArrayList;
            }

            Gson gson = new Gson();
            Type type = new TypeToken<ArrayList<LastEnter>>()
            {
            }.getType();
            lastEnterArrayList = gson.fromJson(json, type);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        return lastEnterArrayList;
    }

    /**
     * Replaces the whole stored list with a JSON array of objects. A null list throws inside the
     * try and is only printed, so the previous value stays.
     */
    public static void setLast(final ArrayList<LastEnter> objects)
    {
        try
        {
            ArrayList<LastEnter> convertObject = new ArrayList<>(objects);
            JsonArray userArr = new GsonBuilder().create().toJsonTree(convertObject).getAsJsonArray();
            sharedPreferences.edit().putString(lastTime, userArr.toString()).commit();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
