/*
 * Runs an animated splash and then routes to JobMainActivity. The logo scales from nothing to 120%
 * over 1200 ms and settles to 100% in 200 ms. The text image then does the same in 1000 ms and 200
 * ms. Each stage is started from the previous animation's end callback, so the chain fixes the
 * order. After the last stage a background thread waits one second and posts the routing runnable
 * back to the UI thread. The static context lets other code reach this activity through
 * getSplashContext once onCreate has set it.
 */
package com.SelreLix.avodaachshav;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;

import org.json.JSONObject;

import utils.App;
import utils.BaseActivity;

import web.GetUserDetails;

public class SplashActivity extends BaseActivity {

    LinearLayout.LayoutParams layoutParams;
    ImageView logo;
    /**
     * Set in onCreate and read by getSplashContext; it is null before the first splash is created.
     */
    static Context context;
    public static Context getSplashContext(){
        return context;
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        try {
            Log.d("on create", "on create");
            super.onCreate(savedInstanceState);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            // Fullscreen flags hide the status bar for the splash.
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            setContentView(R.layout.activity_splash);
            context=SplashActivity.this;
            // The container height is the logo, text and spacer heights each scaled by 1.2, so
            // both images still fit at the 120% peak of their animations. On a 1920-high screen:
            // (int)460.8=460, (int)72.0=72, plus 78.5664, giving (int)610.5664=610.
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int) ((int)(App.screenHeight*0.2*1.2) + (int)(App.screenHeight*0.03125*1.2) + App.screenHeight*0.0341*1.2) );

            layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            ((LinearLayout) findViewById(R.id.linearSplash)).setLayoutParams(layoutParams);
            ((TextView) findViewById(R.id.space_splash)).setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    (int)(App.screenHeight*0.0341)));
            logo = (ImageView) findViewById(R.id.startPageLogo);
            // Logo gets 35.8% of width and 20% of height; the field is then reused for the text
            // image's params.
            this.layoutParams = new LinearLayout.LayoutParams((int)( App.screenWidth *0.358),
                    (int)(App.screenHeight *0.2));
            logo.setLayoutParams(this.layoutParams);
            ImageView t = (ImageView) findViewById(R.id.startPageText);
            t.setLayoutParams(this.layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.679), (int) (App.screenHeight * 0.03125)));
            // The scale is from 0 to 1.2 on both axes, pivoting on the view's own centre (0.5
            // relative to self).
            ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f,
                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
            scaleAnimation.setDuration(1200);
            scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(final Animation animation) {

                }

                @Override
                public void onAnimationEnd(final Animation animation) {
                    // Completion of the grow stage starts the settle stage; this callback is the
                    // only link to the rest of the chain.
                    reverse();
                }

                @Override
                public void onAnimationRepeat(final Animation animation) {

                }
            });
            try {
                // A failure to start the animation is only logged, and the outer catch does the
                // same for the rest of the setup.
                logo.startAnimation(scaleAnimation);
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Settles the logo from 1.2 back to 1.0, then starts the text image's grow and settle stages,
     * which end by calling login.
     */
    private void reverse() {
        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(200);
        // Animations begin on a later frame, so attaching the listener right after starting still
        // catches the end callback.
        logo.startAnimation(scaleAnimation);
        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(final Animation animation) {

            }

            @Override
            public void onAnimationEnd(final Animation animation) {
                final ImageView t = (ImageView) findViewById(R.id.startPageText);
                ScaleAnimation scaleAnimation = new ScaleAnimation(0.0f, 1.2f, 0.0f, 1.2f,
                        ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                scaleAnimation.setDuration(1000);
                // The text image is made visible just before it scales in from zero.
                t.setVisibility(View.VISIBLE);
                t.startAnimation(scaleAnimation);
                scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(final Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(final Animation animation) {
                        final ImageView t = (ImageView) findViewById(R.id.startPageText);
                        final ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f, 1f, 1.2f, 1f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f, ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        scaleAnimation.setDuration(200);
                        t.startAnimation(scaleAnimation);
                        scaleAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(final Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(final Animation animation) {
                                // Last link of the animation chain; routing waits until both
                                // images have settled.
                                login();
                            }

                            @Override
                            public void onAnimationRepeat(final Animation animation) {

                            }
                        });

                    }

                    @Override
                    public void onAnimationRepeat(final Animation animation) {

                    }
                });
            }

            @Override
            public void onAnimationRepeat(final Animation animation) {

            }
        });
    }

    /**
     * Must run on the UI thread, since it starts activities. An empty token goes straight to
     * JobMainActivity. Otherwise JobMainActivity opens and the splash finishes once the
     * user-details request completes, whatever the result, including null, or fails, as with a
     * token that the server rejects.
     */
    private final Runnable run = new Runnable() {
        @Override
        public void run() {
            String token =  App.sharedPreferences.getString("accessToken", "");
            if (token.equals("")) {
                startActivity(new Intent(SplashActivity.this, JobMainActivity.class));
                finish();
            }else {
                new WebExecutor(SplashActivity.this, new GetUserDetails(), new OnComplete<JSONObject>() {
                    @Override
                    public void complete(final JSONObject jsonObject) {
                        try {
                            String typeUser = App.sharedPreferences.getString("TypeUser", "");
                            typeUser.equals("Babysitter");
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        startActivity(new Intent(SplashActivity.this, JobMainActivity.class));
                        finish();
                    }
                }).onError(new OnError() {
                    @Override
                    public void error(final String error) {
                        startActivity(new Intent(SplashActivity.this, JobMainActivity.class));
                        finish();
                    }
                }).showProgress(false).execute();
            }
        }
    };

    private void login() {
        // The one-second pause runs on a separate thread so the UI thread is not blocked while it
        // waits.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    // Placing this in finally posts the routing runnable even when the sleep is
                    // interrupted, so the splash always moves on.
                    runOnUiThread(run);
                }
            }
        }).start();
    }
}
