/*
 * Sends a password restore request for the email the user types. onCreate drops the title bar,
 * tints the status bar view through App, sets typefaces in initViews and sizes the header image
 * and the confirm area in setSizes. A click on the confirm area runs onClickOK. The email is
 * checked locally first: only a valid address reaches the server, and only a positive reply closes
 * the screen.
 */
package com.SelreLix.avodaachshav;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;

import utils.App;
import utils.BaseActivity;

import web.PasswordRestore;

/**
 * A screen that requests a password restore email.
 */
public class ForgetPassActivity extends BaseActivity {

    EditText etEmail;
    LinearLayout.LayoutParams linearLayoutParams;
    Boolean validMail = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); //removing title
        setContentView(R.layout.activity_forget_pass);
        App.setStatusBarColor(this, findViewById(R.id.statusBarBackgroundSign_forget),
                getResources().getColor(android.R.color.transparent));

        initViews();
        setSizes();
    }

    private void setSizes() {
        ImageView navigationImage = (ImageView) findViewById(R.id.navigationImage_forget);
        // The header image is 13.1% of screen height. The confirm area spans the full width at 8%
        // of the height and is centred in its RelativeLayout parent.
        navigationImage.setLayoutParams(linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((App.screenHeight) * (0.131))));
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(App.screenWidth, (int) ((App.screenHeight) * (0.08)));
        relativeLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        RelativeLayout conLayout = (RelativeLayout) findViewById(R.id.conLayout_forget);
        conLayout.setLayoutParams(relativeLayoutParams);
        conLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onClickOK();
            }
        });
    }


    private void initViews() {
        etEmail = (EditText) findViewById(R.id.login_email_forget);
        etEmail.setTypeface(App.facel);
        TextView tv= (TextView) findViewById(R.id.tvb);
        tv.setTypeface(App.facereg);
        TextView tv3= (TextView) findViewById(R.id.tv3);
        tv3.setTypeface(App.facel);
        TextView tv4= (TextView) findViewById(R.id.tv4);
        tv4.setTypeface(App.facel);
        TextView tv5= (TextView) findViewById(R.id.tv5);
        tv5.setTypeface(App.facel);

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.forget_pass, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_settings) {
            // The settings item overwrites the stored accessToken with an empty string instead of
            // removing the key. commit writes synchronously.
            App.sharedPreferences.edit().putString("accessToken", "").commit();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onClickOK() {
        // Reads the same view that initViews stored in etEmail.
        String email = ((EditText) findViewById(R.id.login_email_forget)).getText().toString();
        // Invalid input never reaches the network: only a toast is shown and the screen stays
        // open.
        if (Utils.validateEmail(email)) {
            new WebExecutor(this, new PasswordRestore(email), new OnComplete<Boolean>() {
                @Override
                public void complete(final Boolean b) {
                    // b is the server's answer. false keeps the screen open for another try, and
                    // true reports that the email was sent and closes the screen.
                    if (!b) {
                        showToast(getString(R.string.email_doesn_t_exists));
                    } else {
                        showToast(getString(R.string.email_sent_));
                        finish();
                    }
                }
            }).execute();
        } else {
            this.showToast(getString(R.string.incorrect_email_entered));
        }
    }




}
