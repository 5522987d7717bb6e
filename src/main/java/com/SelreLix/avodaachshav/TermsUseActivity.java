/*
 * Shows the terms of use in a WebView loaded from a server URL that carries a timestamp query. The
 * header height, the title's padding and the title's text size all scale with App's screen height.
 * Because it extends plain Activity, it carries its own status-bar helper. On KitKat and later
 * that helper makes the status bar translucent and sizes a placeholder view to the action bar
 * height plus the status bar height.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.Utils;

import utils.App;

import web.BaseRequest;

public class TermsUseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_terms_use);
        setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(android.R.color.transparent));
        WebView html = (WebView)findViewById(R.id.webTerm);
        // The timestamp makes each request URL differ from earlier ones, so a cached copy of the
        // page does not match.
        html.loadUrl(BaseRequest.BASE_URL_PREFIX + "://terms-host.example/TextFile/tos.htm?" + Utils.getURLTimestamp());
        RelativeLayout rel = (RelativeLayout)findViewById(R.id.header);
        // The header takes 11.40625% of screen height, 219 px on a 1920-high screen.
        rel.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(App.screenHeight*0.1140625)));
        TextView text = (TextView)findViewById(R.id.txtAbout);
        text.setPadding(0,(int)(App.screenHeight*0.05),0,0);
        Typeface face=Typeface.createFromAsset(getAssets(),"fonts/avivbd.ttf");
        text.setTypeface(face);
        // The size is in raw pixels: 1920*0.035 gives 67.2 px.
        text.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.035));

        // The same WebView as html, looked up again to set its layout.
        WebView webView = (WebView)findViewById(R.id.webTerm);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                (int)(App.screenWidth*0.9), RelativeLayout.LayoutParams.MATCH_PARENT);
        // Top padding of about 3.44% of height, (int)66.06=66 px on a 1920-high screen.
        webView.setPadding(0, (int)(App.screenHeight*0.0344086021505376), 0, 0);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // 90% of screen width, centred and placed under the header.
        lp.addRule(RelativeLayout.BELOW, R.id.header);
        webView.setLayoutParams(lp);


        // Used for text whose size the page does not set itself.
        webView.getSettings().setDefaultFontSize(22);

    }

    public void setStatusBarColor(View statusBar,int color){
        //If Android KitKat version or bigger
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            Window w = getWindow();
            // A translucent status bar lets content draw beneath it, so the placeholder view is
            // stretched to cover that area; below KitKat the view is left as laid out.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            //Set toolbar height by get action bar height and status bar height
            int statusBarHeight = getActionBarHeight() + getStatusBarHeight();
            // The height is changed in place on the existing layout params; this takes effect
            // because it runs in onCreate, before the first layout pass.
            statusBar.getLayoutParams().height = statusBarHeight;
            //Set toolbar color
            statusBar.setBackgroundColor(color);
        }
    }

    //Function to get status bar height
    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; if it is not found, the id
        // is 0 and the method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }
    //Function to get ActionBar Height
    public int getActionBarHeight(){
        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize and converts it to pixels with the display metrics;
        // if the theme lacks it, the method returns 0.
        if (this.getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
        {
            return TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics());
        }
        return 0;
    }
}
