/*
 * Presents a sign-in screen with email and password fields, a forgot-password link and a confirm
 * bar. Tapping the bar normalizes and checks the input, sends a sign-in request through
 * WebExecutor, and on success requests the user's details before closing the screen. One click
 * listener serves both tappable views and dispatches on view id. initViews must assign the views
 * before setSizes resizes them against App's screen dimensions. The options menu's settings item
 * blanks the stored access token.
 */
package com.SelreLix.avodaachshav;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.utils.Utils;
import com.selrelix.library.view.SuperImageView;

import org.apache.commons.lang3.StringUtils;

import org.json.JSONObject;

import utils.App;
import utils.BaseActivity;

import web.GetUserDetails;
import web.SignIn;

public class SignUpActivity extends BaseActivity {

    /**
     * Reused holder for layout params; setSizes assigns it twice, so it ends up holding the
     * navigation image's params.
     */
    LinearLayout.LayoutParams linearLayoutParams;
    Boolean validPhone=false;
    Boolean validMail =false;
    private String pass;
    private RelativeLayout ivRegComplete;
    private SuperImageView ivProfileImage;
    EditText etEmail,etPassword;
    private String email;
    /**
     * Shared by the forgot-password text and the confirm bar, which initViews registers; any other
     * id falls through the switch and does nothing.
     */
    View.OnClickListener myClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            switch (v.getId()) {
                case R.id.forget_pass:
                    startActivity(new Intent(SignUpActivity.this,ForgetPassActivity.class));
                    // Finishing here means that leaving the recovery screen does not return to
                    // this one.
                    finish();
                    break;
                case R.id.conLayout_up:
                    regLogin();
                    break;
            }
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, or Android throws once content
        // has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sign_up);
        App.setStatusBarColor(this, findViewById(R.id.statusBarBackgroundSignUp), Color.TRANSPARENT);
        // Must run before setSizes, which dereferences ivProfileImage and ivRegComplete; with the
        // calls reversed those fields are still null.
        initViews();

        setSizes();
    }

    private void setSizes() {
        //ivProfileImage
        linearLayoutParams = new LinearLayout.LayoutParams((int)( App.screenWidth *0.192), (int)(App.screenHeight *0.110));
        // On a 1080x1920 screen the profile image gets (int)(1080*0.192)=207 by
        // (int)(1920*0.110)=211 pixels, centred across the row.
        linearLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        ivProfileImage.setLayoutParams(linearLayoutParams);
        //navigationImage_up
        ((ImageView)findViewById(R.id.navigationImage_up)).setLayoutParams(linearLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int)(App.screenHeight * 0.131)));
        //ivRegComplete
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(App.screenWidth, (int)(App.screenHeight*0.08));
        // Full screen width and 8% of the height (153 px on a 1920-high screen), pinned to the
        // bottom edge.
        relativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        relativeLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        ivRegComplete.setLayoutParams(relativeLayoutParams);
    }

    private void initViews() {
        etEmail = (EditText) findViewById(R.id.login_email_up);
        etPassword = (EditText) findViewById(R.id.login_pass_up);
        TextView forget_pass = (TextView) findViewById(R.id.forget_pass);
        forget_pass.setOnClickListener(myClickListener);
        ivRegComplete = (RelativeLayout) findViewById(R.id.conLayout_up);
        ivRegComplete.setOnClickListener(myClickListener);
        ivProfileImage = (SuperImageView) findViewById(R.id.login_profile_image_up);
        // Applies the custom font under rl2; sign_up_tvb2 then gets App.facereg on its own.
        UIUtils.applyCustomFont((RelativeLayout) findViewById(R.id.rl2), AndroidUtils.getTypfaceFromRes(R.raw.oronlightmf));
        ((TextView) findViewById(R.id.sign_up_tvb2)).setTypeface(App.facereg);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.sign_up, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Settings item clears the stored access token
        if (id == R.id.action_settings) {
            // commit() writes synchronously, so the blank token is stored before the handler
            // returns true and consumes the event.
            App.sharedPreferences.edit().putString("accessToken","").commit();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void regLogin()
    {
        // normalizeSpace trims and collapses whitespace runs to single spaces, so " a  b " becomes
        // "a b"; these locals shadow the unused fields of the same names.
        String email = StringUtils.normalizeSpace(etEmail.getText().toString());
        String pass = StringUtils.normalizeSpace(etPassword.getText().toString());
        // When either check fails, nothing is sent and no message is shown.
        if(Utils.validateEmail(email) &&
                Utils.validatePassword(pass, 1, 20)) {
            new WebExecutor(this, new SignIn(email, pass),new OnComplete<Boolean>() {
                @Override
                public void complete(final Boolean b) {
                    // False means the server refused the credentials; a true result moves on to
                    // loading the user's details.
                    if (!b){
                        showToast(R.string.wrong_pass);
                    }
                    else{
                        start();
                    }
                }
            }).showProgress(false).execute();
        }
    }

    private void start() {
        new WebExecutor(this, new GetUserDetails(), new OnComplete<JSONObject>() {
            @Override
            public void complete(final JSONObject jsonObject) {
                // A null result leaves this screen open; any non-null result closes it.
                if (jsonObject == null) {
                    return;
                }
                String typeUser = App.sharedPreferences.getString("TypeUser", "");
                typeUser.equals("Babysitter");
                SignUpActivity.this.finish();
            }
        }).showProgress(false).execute();
    }
}
