/*
 * Shows a thank-you screen whose views are sized at run time as fractions of App.screenHeight and
 * App.screenWidth, and lets the user share one link by Facebook, SMS, WhatsApp or email. onCreate
 * sets up the window, makes the status bar translucent, then resizes each header, text, icon and
 * button view from the layout and applies one bold asset font. The four share handlers and
 * btnBackMain take a View, the signature layout onClick handlers need, and each share handler
 * pairs the string-resource message with shareUrl. The back key does nothing here; btnBackMain
 * returns to JobMainActivity.
 */
package com.SelreLix.avodaachshav;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.AndroidUtils;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import utils.App;
import utils.BaseActivity;

import web.BaseRequest;

public class ThankActivity extends BaseActivity {

    /**
     * Shared by all four share handlers: the Facebook dialog uses it as the content URL, while
     * SMS, WhatsApp and email append it to the message text.
     */
    String shareUrl = BaseRequest.BASE_URL_PREFIX +  "://jobs-portal.example/Share";

    ShareDialog shareDialog;
    @SuppressLint("ResourceAsColor")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before setContentView; the platform throws if a window feature is requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_thank);

        setStatusBarColor(findViewById(R.id.statusBarBackground),getResources().getColor(android.R.color.transparent));
        shareDialog = new ShareDialog(this);


        LinearLayout linearHeader = (LinearLayout) findViewById(R.id.linearHeader);
        // Header height is a rounded fraction of screen height: on a 1920 px tall screen, 1920 ×
        // 0.4244791666666667 = 815 px.
        RelativeLayout.LayoutParams paramsHeader = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ((int) Math.round(( App.screenHeight * 0.4244791666666667))));
        paramsHeader.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        linearHeader.setPadding(0, (int) Math.round(App.screenHeight * 0.01), 0, 0);
        linearHeader.setGravity(Gravity.CENTER_HORIZONTAL);
        linearHeader.setLayoutParams(paramsHeader);

        // Loaded once and applied, bold, to h1 to h4, txt1, txt2 and backMain; h5 keeps the
        // typeface from the layout.
        Typeface type = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
        TextView h1 = (TextView) findViewById(R.id.thankHeader1);
        LinearLayout.LayoutParams paramsH1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsH1.setMargins(0, 0, 0, (int) Math.round(App.screenHeight * 0.032));
        h1.setLayoutParams(paramsH1);
        h1.setTypeface(type, Typeface.BOLD);
        // Sizes use COMPLEX_UNIT_PX, so text scales with screen height in raw pixels and ignores
        // the user's font-size setting: 0.06 × 1920 = 115.2 px.
        h1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.06));

        TextView h3 = (TextView) findViewById(R.id.thankHeader3);
        LinearLayout.LayoutParams paramsH3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsH3.setMargins(0, 0, 0, (int) Math.round(App.screenHeight * 0.016));
        h3.setLayoutParams(paramsH3);
        h3.setTypeface(type, Typeface.BOLD);
        h3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.06));

        TextView h2 = (TextView) findViewById(R.id.thankHeader2);
        h2.setTypeface(type, Typeface.BOLD);
        // h2 reuses paramsH3, so h2 and h3 share one LayoutParams object and its 1.6% bottom
        // margin; changing it for one view changes it for the other.
        h2.setLayoutParams(paramsH3);
        h2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.049));

        TextView h4 = (TextView) findViewById(R.id.thankHeader4);
        LinearLayout.LayoutParams paramsH4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        h4.setLayoutParams(paramsH4);
        h4.setTypeface(type, Typeface.BOLD);
        h4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.049));

        LinearLayout linearIn = (LinearLayout) findViewById(R.id.linearin);
        RelativeLayout.LayoutParams paramsIn = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ((int) Math.round(( App.screenHeight * 0.443010752688172))));
        paramsIn.addRule(RelativeLayout.BELOW,R.id.linearHeader);

        linearIn.setGravity(Gravity.CENTER_HORIZONTAL);
        // Top padding is rounded but bottom padding is truncated by the int cast: on 1920 px,
        // 41.29 becomes 41 and 96 stays 96.
        linearIn.setPadding(0, (int) Math.round(App.screenHeight * 0.021505376344086), 0, (int) (App.screenHeight * 0.05));

        TextView h5 = (TextView) findViewById(R.id.thankHeader5);
        LinearLayout.LayoutParams paramsH5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // h5 margins are truncated, not rounded, and its sides use screen width: 0.05 × 1080 = 54
        // px each side, 0.037 × 1920 = 71 px on top.
        paramsH5.topMargin = (int) (App.screenHeight * 0.037);
        paramsH5.rightMargin = (int) (App.screenWidth * 0.05);
        paramsH5.leftMargin = (int) (App.screenWidth * 0.05);
        h5.setLayoutParams(paramsH5);
        h5.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0206));

        linearIn.setLayoutParams(paramsIn);

        ImageView icon = (ImageView) findViewById(R.id.icon);
        // Icon size mixes the two axes: on 1080 × 1920, 1080 × 0.17314… = 187 px wide and 1920 ×
        // 0.09270… = 178 px tall.
        LinearLayout.LayoutParams paramsIcon = new LinearLayout.LayoutParams((int) Math.round(App.screenWidth * 0.1731481481481481), (int) Math.round(App.screenHeight * 0.0927083333333333));
        paramsIcon.setMargins(0, 0, 0, (int) Math.round(App.screenHeight * 0.0408602150537634));
        icon.setLayoutParams(paramsIcon);

        TextView txt1 = (TextView) findViewById(R.id.txt1);
        LinearLayout.LayoutParams paramsTxt1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTxt1.setMargins(0, 0, 0, (int) Math.round(App.screenHeight * 0.0344086021505376));
        txt1.setLayoutParams(paramsTxt1);
        txt1.setTypeface(type, Typeface.BOLD);
        txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.03));

        TextView txt2 = (TextView) findViewById(R.id.txt2);
        LinearLayout.LayoutParams paramsTxt2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsTxt2.setMargins(0, 0, 0, (int) Math.round(App.screenHeight * 0.04));
        txt2.setLayoutParams(paramsTxt2);
        txt2.setTypeface(type, Typeface.BOLD);
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.037));


        Button btn1 = (Button) findViewById(R.id.btn1);
        // Buttons are square, both sides from screen width: 0.15 × 1080 = 162 px. The first three
        // get a right margin of 1080 × 0.03981… = 43 px; btn4 gets none.
        LinearLayout.LayoutParams paramsBtn1 = new LinearLayout.LayoutParams((int) Math.round(App.screenWidth * 0.15), (int) Math.round(App.screenWidth * 0.15));
        paramsBtn1.setMargins(0, 0, (int) Math.round(App.screenWidth * 0.0398148148148148), 0);
        btn1.setLayoutParams(paramsBtn1);

        Button btn2 = (Button) findViewById(R.id.btn2);
        LinearLayout.LayoutParams paramsBtn2 = new LinearLayout.LayoutParams((int) Math.round(App.screenWidth * 0.15), (int) Math.round(App.screenWidth * 0.15));
        paramsBtn2.setMargins(0, 0, (int) Math.round(App.screenWidth * 0.0398148148148148), 0);
        btn2.setLayoutParams(paramsBtn2);

        Button btn3 = (Button) findViewById(R.id.btn3);
        LinearLayout.LayoutParams paramsBtn3 = new LinearLayout.LayoutParams((int) Math.round(App.screenWidth * 0.15), (int) Math.round(App.screenWidth * 0.15));
        paramsBtn3.setMargins(0, 0, (int) Math.round(App.screenWidth * 0.0398148148148148), 0);
        btn3.setLayoutParams(paramsBtn3);

        Button btn4 = (Button) findViewById(R.id.btn4);
        LinearLayout.LayoutParams paramsBtn4 = new LinearLayout.LayoutParams((int) Math.round(App.screenWidth * 0.15), (int) Math.round(App.screenWidth * 0.15));
        btn4.setLayoutParams(paramsBtn4);

        RelativeLayout relativeIn = (RelativeLayout) findViewById(R.id.relativein);
        // Bottom bar spans the full screen width and 13.33% of height: 1920 × 0.1333 = 255.94,
        // rounded to 256 px.
        RelativeLayout.LayoutParams paramsRelativeIn = new RelativeLayout.LayoutParams(Math.round(App.screenWidth), (int) Math.round(App.screenHeight * 0.1333));
        paramsRelativeIn.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeIn.setGravity(Gravity.CENTER);
        relativeIn.setLayoutParams(paramsRelativeIn);

        TextView backMain = (TextView) findViewById(R.id.backMain);
        backMain.setTypeface(type, Typeface.BOLD);
        backMain.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
    }

    public void setStatusBarColor(View statusBar, int color) {
        // Below KitKat nothing happens, so the statusBar view keeps its layout height and colour.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            Window w = getWindow();
            // Translucent status lets the window draw under the status bar, which is why the
            // statusBar view is sized to cover that strip.
            w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            // Each of the two parts is 0 when it cannot be resolved, so the view can end up 0 px
            // tall.
            int statusBarHeight = getActionBarHeight() + getStatusBarHeight();
            statusBar.getLayoutParams().height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }

    }

    private String getShareText() {
        return getString(R.string.shareMsg);
    }

    public void onClickFB(final View v)
    {
        // When the dialog cannot show link content, the tap does nothing and no message is shown.
        if(ShareDialog.canShow(ShareLinkContent.class))
        {
            ShareLinkContent.Builder  shareLinkBuilder = new ShareLinkContent.Builder()
                    .setContentTitle("עבודה עכשיו")
                    .setContentUrl(Uri.parse(shareUrl))
                    .setImageUrl(Uri.parse(BaseRequest.BASE_URL_PREFIX +  "://jobs-portal.example/Share/job_now.png"))
                    .setQuote(getShareText());
            shareDialog.show(shareLinkBuilder.build());
        }
    }

    public void onClickSms(final View v)
    {

        Intent sendIntent = new Intent(Intent.ACTION_VIEW);
        // An sms: URI with no number leaves the recipient empty; the sms_body extra becomes the
        // draft text.
        sendIntent.setData(Uri.parse("sms:"));
        sendIntent.putExtra("sms_body",getShareText() + shareUrl);
        startActivity(sendIntent);
    }

    public void onClickWhatsApp(final View v)
    {
        AndroidUtils.startWhatsappShare(this,0,"",getShareText() + " " + shareUrl,null);
    }

    public void onClickEmail(final View v)
    {
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // The message/rfc822 type limits the chooser to apps that declare they handle email, and
        // createChooser shows the picker on every tap instead of a remembered default.
        sendIntent.setType("message/rfc822");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText() + " " + shareUrl);
        startActivity(Intent.createChooser(sendIntent, "Choose an Email client :"));
    }

    public int getActionBarHeight() {

        TypedValue tv = new TypedValue();
        // Resolves the theme's actionBarSize even though onCreate removes the title bar,
        // converting the complex dimension to pixels with the current display metrics; 0 comes
        // back when the theme lacks the attribute.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            return TypedValue.complexToDimensionPixelSize(tv.data,getResources().getDisplayMetrics() );

        return 0;
    }

    public int getStatusBarHeight() {
        int result = 0;
        // Looks up the platform's status_bar_height dimension by name; getIdentifier returns 0
        // when no such resource exists, leaving result at 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    /**
     * Empty override: the back key neither finishes this screen nor navigates back.
     */
    @Override
    public void onBackPressed() {
    }

    public void btnBackMain(View v){
        Intent i = new Intent(getApplicationContext(), JobMainActivity.class);
        // With CLEAR_TOP, if JobMainActivity is already in the task, every activity above it, this
        // one included, is finished; otherwise a new instance starts on top of this one.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(i);
    }
}
