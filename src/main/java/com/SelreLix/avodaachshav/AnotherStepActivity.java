/*
 * Presents three choices after earlier steps. On creation it clears App.callNow, sizes every view
 * from fractions of App.screenWidth and App.screenHeight, then asks the server for button labels.
 * The labels fill the first two buttons. Tapping either of those buttons sends its current label
 * as the message, together with App.residentialAreaName, App.Name and App.Phone. An "ok" reply
 * shows a confirmation dialog whose dismissal opens ThankActivity. The third button skips ahead to
 * JobMainActivity. lockUI and the reply handler in next share the enabled state of all three
 * buttons.
 */
package com.SelreLix.avodaachshav;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.App;

import web.GetButtonsTxt;
import web.setNewContact;

public class AnotherStepActivity extends SuperActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Lets the layout draw under a translucent status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_another_step);
        final Typeface bold = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");

        // Shared static flag, reset to false each time this screen is created.
        App.callNow = false;

        ((LinearLayout) findViewById(R.id.header)).setLayoutParams(new LinearLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.288)));
        TextView txtCalNow = ((TextView) findViewById(R.id.titel_txt));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, 0, 0, (int) (App.screenHeight * 0.025));
        txtCalNow.setLayoutParams(params);
        // Text sizes throughout are raw pixels scaled by screen height, for example 1280 * 0.042 =
        // 53.76 px.
        txtCalNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.042));
        ((TextView) findViewById(R.id.txt_mini_zaad)).setLayoutParams(new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT));
        ((TextView) findViewById(R.id.txt_mini_zaad)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.031));
        TextView get_help = ((TextView) findViewById(R.id.txt_get_h));
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(android.widget.RelativeLayout.LayoutParams.MATCH_PARENT, android.widget.RelativeLayout.LayoutParams.WRAP_CONTENT);
        p.setMargins(0, (int) (App.screenHeight * 0.015), 0, 0);
        get_help.setLayoutParams(p);
        get_help.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.031));
        ImageView img = ((ImageView) findViewById(R.id.img));
        // On a 720x1280 screen the image is 148 x 145 px: 720 * 0.206 = 148.32 and 1280 * 0.114 =
        // 145.92, both truncated.
        LinearLayout.LayoutParams pp = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.206), (int) (App.screenHeight * 0.114));
        pp.setMargins(0, (int) (App.screenHeight * 0.039), 0, (int) (App.screenHeight * 0.033));
        pp.gravity = Gravity.CENTER_HORIZONTAL;
        img.setLayoutParams(pp);

        // The height is derived from the width to keep the button's aspect ratio: 720 * 0.853 =
        // 614 px wide and 614.16 * 0.329 = 202 px high.
        LinearLayout.LayoutParams btn_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.853), (int) (App.screenWidth * 0.853 * 0.329));
        btn_params.gravity = Gravity.CENTER_HORIZONTAL;
        // 0 * App.screenHeight is always 0, so only the bottom margin applies.
        btn_params.setMargins(0, 0 * App.screenHeight, 0, (int) (App.screenHeight * 0.0217));

        final TextView callNowTextView = (TextView) findViewById(R.id.call_now_txt);
        callNowTextView.setLayoutParams(btn_params);
        callNowTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        callNowTextView.setTypeface(bold, Typeface.BOLD);
        callNowTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The concatenation turns the CharSequence into a String. The message sent is
                // whatever label set_content_page placed on the button.
                next("" + callNowTextView.getText());
            }
        });

        // Same size as the first button, but with no margins.
        LinearLayout.LayoutParams btn_params2 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.853), (int) (App.screenWidth * 0.853 * 0.329));
        btn_params2.gravity = Gravity.CENTER_HORIZONTAL;
        final TextView callBackTxtView = (TextView) findViewById(R.id.call_back_txt);
        callBackTxtView.setLayoutParams(btn_params2);
        callBackTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        callBackTxtView.setTypeface(bold, Typeface.BOLD);
        callBackTxtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                next("" + callBackTxtView.getText());
            }
        });

        LinearLayout.LayoutParams goAheadParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.8648), (int) (App.screenHeight * 0.0885));
        goAheadParams.gravity = Gravity.CENTER_HORIZONTAL;
        goAheadParams.setMargins(0, (int) (App.screenHeight * 0.073), 0, (int) (App.screenHeight * 0.0481));
        final TextView goAheadTxtView = (TextView) findViewById(R.id.go_txt);
        goAheadTxtView.setLayoutParams(goAheadParams);
        goAheadTxtView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        goAheadTxtView.setTypeface(bold, Typeface.BOLD);
        goAheadTxtView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish removes this screen, so Back from JobMainActivity does not return here.
                startActivity(new Intent(AnotherStepActivity.this, JobMainActivity.class));
                finish();
            }
        });
        // Called after the listeners are attached. The labels arrive asynchronously.
        set_content_page();
    }

    /**
     * Sends the message with the stored area, name and phone. All three buttons are disabled
     * first and enabled again when the reply comes, so after a non-"ok" reply the user can retry.
     */
    public void next(String message) {
        // Disables all three buttons before the request, so the message cannot be sent twice while
        // a reply is pending.
        lockUI();

        // showProgress(false) shows no progress indicator for this request, unlike the label
        // request.
        new WebExecutor(this, new setNewContact(message, App.residentialAreaName, App.Name, App.Phone), new OnComplete<JSONObject>() {
            @Override
            public void complete(JSONObject r) {
                // The buttons are re-enabled on every reply, including "ok", before the response
                // is checked.
                findViewById(R.id.call_now_txt).setEnabled(true);
                findViewById(R.id.call_back_txt).setEnabled(true);
                findViewById(R.id.go_txt).setEnabled(true);
                try {
                    // getString throws when "response" is missing. The catch below only logs it,
                    // so the user sees no feedback.
                    if (r.getString("response").equals("ok"))
                        new AlertDialog.Builder(AnotherStepActivity.this).setMessage(getResources().getString(R.string.the_msg_sent)).setNegativeButton("", null).setPositiveButton(android.R.string.yes, null).setOnDismissListener(new DialogInterface.OnDismissListener() {

                            @Override
                            public void onDismiss(final DialogInterface dialog) {
                                // Runs on any dismissal, whether by the positive button or by
                                // Back. Either way it moves on to ThankActivity.
                                startActivity(
                                        new Intent(AnotherStepActivity.this, ThankActivity.class));
                                finish();
                            }
                        }).create().show();
                    else
                        showToast(r.getString("response"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        }).showProgress(false).execute();
    }

    /**
     * Disables the go-ahead button as well, so the user cannot leave mid-request.
     */
    public void lockUI() {
        findViewById(R.id.call_now_txt).setEnabled(false);
        findViewById(R.id.call_back_txt).setEnabled(false);
        findViewById(R.id.go_txt).setEnabled(false);
    }

    /**
     * Fills the first two buttons from entries 0 and 1 of "Buttons" and enables each one right
     * after setting its text. If entry 1 is missing, the first button is already enabled and the
     * second is left untouched, and an "error" toast is shown; a reply without "Buttons" shows
     * the same toast.
     */
    private void set_content_page() {
        // The request is tagged "buttonstext" and shows a progress indicator while the labels
        // load.
        new WebExecutor(this, new GetButtonsTxt("buttonstext"), new OnComplete<JSONObject>() {
            @Override
            public void complete(JSONObject jObject) {
                try {
                    JSONArray jArray = jObject.getJSONArray("Buttons");
                    ((TextView) findViewById(R.id.call_now_txt)).setText(jArray.getJSONObject(0).getString("text"));
                    ((TextView) findViewById(R.id.call_now_txt)).setEnabled(true);
                    ((TextView) findViewById(R.id.call_back_txt)).setText(jArray.getJSONObject(1).getString("text"));
                    ((TextView) findViewById(R.id.call_back_txt)).setEnabled(true);
                } catch (JSONException e) {
                    e.printStackTrace();
                    showToast("error");
                }
            }
        }).showProgress(true).execute();
    }
}
