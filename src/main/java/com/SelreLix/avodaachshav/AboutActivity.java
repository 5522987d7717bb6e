/*
 * Shows an about page. It hides the window title and, on KitKat and later, makes the status bar
 * translucent and sizes a background view to fill it. An HTML page is loaded into a WebView from a
 * URL built from BaseRequest.BASE_URL_PREFIX, with the value of Utils.getURLTimestamp() appended
 * as the query string. The header, the title text and the WebView are sized from fractions of
 * App.screenHeight and App.screenWidth, so those statics must already hold the screen size when
 * this screen opens.
 */
package com.SelreLix.avodaachshav;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.Utils;

import utils.App;

import web.BaseRequest;

public class AboutActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window features requested after content
        // is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_about);
        setStatusBarColor(findViewById(R.id.statusBarBackground),getResources().getColor(android.R.color.transparent));
        WebView webView = (WebView) findViewById(R.id.webAbout);

        webView.loadUrl(BaseRequest.BASE_URL_PREFIX + "://app-site.example/TextFile/about.htm?" + Utils.getURLTimestamp());

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // The header height is a fixed fraction of screen height, for example 1280 * 0.1140625 =
        // 146 px.
        header.setLayoutParams(new RelativeLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1140625)));

        TextView txt_about = (TextView) findViewById(R.id.txtAbout);
        txt_about.setPadding(0, (int) (App.screenHeight * 0.05), 0, 0);
        Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
        txt_about.setTypeface(bold);
        // Size is in raw pixels, not sp, so it follows the screen height: 1280 * 0.035 = 44.8 px.
        txt_about.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.035));

        // This is the same view as webView above, looked up again.
        WebView webAbout = (WebView) findViewById(R.id.webAbout);
        // The width is 90% of the screen width, for example 720 * 0.90 = 648 px, with full parent
        // height.
        RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.90), ViewGroup.LayoutParams.MATCH_PARENT);
        webAbout.setPadding(0, (int) (App.screenHeight * 0.0344086021505376), 0, 0);

        parms.addRule(RelativeLayout.CENTER_IN_PARENT);
        parms.addRule(RelativeLayout.BELOW, R.id.header);

        webAbout.setLayoutParams(parms);
        // Applies only to page text that sets no size of its own.
        webAbout.getSettings().setDefaultFontSize(22);
    }

    /**
     * Does nothing below API 19. Otherwise the view's height becomes action bar height plus status
     * bar height, so it covers the area under the translucent bar.
     */
    public void setStatusBarColor(View statusBar, int color){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            //make translucent statusBar on kitkat devices
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int actionBarHeight = getActionBarHeight();
            int statusBarHeight = getStatusBarHeight();
            // The height field is changed in place. This works because it is called from onCreate,
            // before the first layout pass.
            statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    /**
     * Returns 0 when the theme does not define actionBarSize.
     */
    public int getActionBarHeight() {
        TypedValue tv = new TypedValue();
        int actionBarHeight = 0;
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources()
                    .getDisplayMetrics());

        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the system status_bar_height dimension by name. getIdentifier returns 0 when it
        // is absent, so the result stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
}
