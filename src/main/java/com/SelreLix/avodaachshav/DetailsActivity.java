/*
 * Collects a name, a phone number, an optional CV file and a terms checkbox, then submits them
 * together as a new lead. Text watchers, the checkbox handler and the file-picker result each
 * re-check the form and keep flagBackground and the bottom bar color in step. The flag becomes 1
 * only when the name checkmark v1 and the phone checkmark v2 are visible and the checkbox tag is
 * "1". Name and phone saved in App.sharedPreferences are restored and checked at start-up, and
 * valid values are saved again as they are typed. btnJobNowOnclick sends the lead, with the cached
 * CV copy, through WebExecutor and then moves on to the next screen.
 */
package com.SelreLix.avodaachshav;

import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.documentfile.provider.DocumentFile;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONObject;

import utils.App;
import utils.BaseActivity;
import utils.LastEnter;
import utils.OnTaskComplete;

import web.SetNewLead_v2_new;

/**
 * Implements OnTaskComplete, but both of its callbacks are empty; the result of the submit request
 * arrives through the OnComplete passed in btnJobNowOnclick instead.
 */
public class DetailsActivity extends BaseActivity implements OnTaskComplete {
    /**
     * Filled from the input fields only when the submit button is pressed, then copied into
     * App.Name and App.Phone before the lead is sent.
     */
    String Phone;

    String Name;

    EditText nameEditText;
    EditText phoneEditText;
    /**
     * Readiness flag: 1 lets btnJobNowOnclick send the lead and 0 blocks it. Every assignment to
     * it is paired with a relativein background change, so the bar color mirrors the flag after
     * any check has run.
     */
    int flagBackground=0;
    Uri uriSelectedDocument;
    /**
     * Request code that onActivityResult matches to recognise the file picker's answer.
     */
    int PICKFILE_REQUEST_CODE = 10;
    /**
     * Cache copy of the chosen CV. It stays null until a copy succeeds and is passed to the lead
     * request as it stands, null included.
     */
    File cvFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to be called before setContentView, or the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Pan mode shifts the window so the focused field stays visible above the keyboard instead
        // of resizing the layout.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        setContentView(R.layout.activity_details);

        // Sizes the statusBarBackground view to cover the status and action bar area and paints it
        // transparent; see setStatusBarColor.
        setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(android.R.color.transparent));


        getIntent();


        nameEditText = (EditText) findViewById(R.id.name);
        nameEditText.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEditText = (EditText) findViewById(R.id.phone);
        phoneEditText.setImeActionLabel(getString(R.string.ok),EditorInfo.IME_ACTION_DONE);

        ((ImageView)findViewById(R.id.termServiceBox)).setTag("1");
        // Restores a previously saved name and runs the same two-word check as the name watcher,
        // so a returning user can submit without retyping.
        if (App.sharedPreferences.getString("name",
                "") != "") {
            ((EditText)findViewById(R.id.name)).setText(App.sharedPreferences.getString("name",
                    "").toString());
            EditText name=((EditText)findViewById(R.id.name));
            // A name with no space leaves the checkmark and the flag as they were.
            if (name.getText().toString().contains(" ")) {
                int index = name.getText()
                        .toString().indexOf(" ");
                int last = name.getText()
                        .toString().length();

                // Splits at the first space only: for "Ab Cd Ef", first is "Ab" and second is "Cd
                // Ef", and both pass the length test.
                String first = name.getText()
                        .toString().substring(0, index);
                String second = name.getText()
                        .toString().substring(index + 1, last);

                // both first and last name need more than one character
                if (first.length() > 1 && second.length() > 1) {

                    // The name is valid. The bar becomes ready only if the phone checkmark is also
                    // shown and the terms box is checked.
                    findViewById(R.id.v1).setVisibility(View.VISIBLE);
                    ((EditText)findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.blue));


                    if((findViewById(R.id.v2).getVisibility() == View.VISIBLE)&&(((ImageView)findViewById(R.id.termServiceBox)).getTag().equals("1"))) {

                        findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                        flagBackground=1;
                    }

                }else {
                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                    flagBackground=0;
                    findViewById(R.id.v1).setVisibility(View.INVISIBLE);

                }

            }

        }
        // Restores a saved phone number and applies the phone rule: it must start with 0 and be
        // exactly 10 characters long, for example "0123456789".
        if (App.sharedPreferences.getString("phone",
                "") != "") {
            ((EditText)findViewById(R.id.phone)).setText(App.sharedPreferences.getString("phone",
                    "").toString());
            EditText phone = (EditText) findViewById(R.id.phone);
            String s = phone.getText().toString();
            if (s.startsWith("0") && s.length() == 10) {
                findViewById(R.id.v2).setVisibility(View.VISIBLE);
                ((EditText)findViewById(R.id.phone)).setTextColor(getResources().getColor(R.color.blue));

                if((findViewById(R.id.v1).getVisibility() == View.VISIBLE)&&(((ImageView)findViewById(R.id.termServiceBox)).getTag().equals("1"))) {

                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                    flagBackground=1;
                }

            }else {
                // Any other stored value hides the phone checkmark and blocks submission.
                findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                flagBackground=0;
                findViewById(R.id.v2).setVisibility(View.INVISIBLE);

            }

        }
        // The video header takes a fixed fraction of the screen height at the top. For a height of
        // 2000 px that is 848 px after the int cast truncates.
        RelativeLayout.LayoutParams video = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.4244791666666667));
        video.addRule(RelativeLayout.ALIGN_PARENT_TOP);


        ((LinearLayout) findViewById(R.id.linearvideo)).setLayoutParams(video);


        (findViewById(R.id.videoheader)).setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenWidth * 0.7546296296296297)));


        RelativeLayout.LayoutParams linearin = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT
        );
        // Uses the same fraction as the video height, so the form starts just below the video.
        linearin.topMargin = (int) (App.screenHeight * 0.4244791666666667);
        findViewById(R.id.linearin).setLayoutParams(linearin);

        findViewById(R.id.linearin).setPadding(0, (int) (App.screenHeight * 0.03), 0, 0);


        TextView title = ((TextView) findViewById(R.id.title));

        // Loads the bundled font from assets. The same Typeface is reused for the title, terms,
        // approve, over_eighteen and jobNow texts.
        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
        title.setTypeface(tf,Typeface.BOLD);
        // Text sizes are given in raw pixels derived from the screen height, so they scale with
        // the display and ignore the user's font-size setting.
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));

        title.setLayoutParams(new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));


        (findViewById(R.id.relativespinnercategories)).setLayoutParams(new LinearLayout.LayoutParams(
                App.screenWidth, (int) (App.screenHeight * 0.0692708333333333)
        ));

        ((LinearLayout.LayoutParams) (findViewById(R.id.relativespinnercategories)).getLayoutParams()).setMargins(0, (int) (App.screenHeight * 0.023010752688172)
                , 0, (int) (App.screenHeight * 0.0176344086021505));


       EditText phoneField= (EditText) findViewById(R.id.phone);

        phoneField.setLayoutParams(new RelativeLayout.LayoutParams(
                        (int)(App.screenWidth * 0.7657407407407407),App.screenHeight
                ));

       ((RelativeLayout.LayoutParams) phoneField.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);





       // v1, v2 and v3 are the checkmarks for name, phone and CV. Each is sized from the screen
       // dimensions and pinned to the right edge of its row, vertically centred, with the same
       // right margin.
       findViewById(R.id.v1).setLayoutParams(new RelativeLayout.LayoutParams(
                       (int)(App.screenWidth * 0.0564814814814815),(int)(App.screenHeight * 0.0260416666666667)
               )

               );

       ((RelativeLayout.LayoutParams) findViewById(R.id.v1).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
       ((RelativeLayout.LayoutParams) findViewById(R.id.v1).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

       ((RelativeLayout.LayoutParams) findViewById(R.id.v1).getLayoutParams()).setMargins(0,0, (int)(0.04971319311663489*App.screenWidth),0);



        (findViewById(R.id.relativespinnerarea)).setLayoutParams(new LinearLayout.LayoutParams(
                App.screenWidth, (int) (App.screenHeight * 0.0692708333333333)
        ));


        EditText nameField= (EditText) findViewById(R.id.name);

        nameField.setLayoutParams(new RelativeLayout.LayoutParams(
                (int)(App.screenWidth * 0.7657407407407407),App.screenHeight
        ));

        ((RelativeLayout.LayoutParams) nameField.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);



        findViewById(R.id.v2).setLayoutParams(new RelativeLayout.LayoutParams(

                (int)(App.screenWidth * 0.0564814814814815),(int)(App.screenHeight * 0.0260416666666667)
        )

        );

        ((RelativeLayout.LayoutParams) findViewById(R.id.v2).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) findViewById(R.id.v2).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

        ((RelativeLayout.LayoutParams) findViewById(R.id.v2).getLayoutParams()).setMargins(0,0, (int)(0.04971319311663489*App.screenWidth),0);

        findViewById(R.id.v3).setLayoutParams(new RelativeLayout.LayoutParams(

                (int)(App.screenWidth * 0.0564814814814815),(int)(App.screenHeight * 0.0260416666666667)
        )

        );

        ((RelativeLayout.LayoutParams) findViewById(R.id.v3).getLayoutParams()).addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ((RelativeLayout.LayoutParams) findViewById(R.id.v3).getLayoutParams()).addRule(RelativeLayout.CENTER_VERTICAL);

        ((RelativeLayout.LayoutParams) findViewById(R.id.v3).getLayoutParams()).setMargins(0,0, (int)(0.04971319311663489*App.screenWidth),0);

        (findViewById(R.id.add_cv_rl)).setLayoutParams(new LinearLayout.LayoutParams(
                App.screenWidth, (int) (App.screenHeight * 0.0692708333333333)
        ));

        ((LinearLayout.LayoutParams) (findViewById(R.id.add_cv_rl)).getLayoutParams())
                .setMargins(0, (int) (App.screenHeight * 0.0176344086021505), 0, 0);

        TextView addCv= (TextView) findViewById(R.id.add_cv);

        addCv.setLayoutParams(new RelativeLayout.LayoutParams(
                (int)(App.screenWidth * 0.7657407407407407),App.screenHeight
        ));

        ((RelativeLayout.LayoutParams) addCv.getLayoutParams()).addRule(RelativeLayout.CENTER_HORIZONTAL);

        addCv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.026));

        // Opens a system chooser for any file type. The type is filtered only after selection, in
        // onActivityResult.
        addCv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent chooseFile;
                Intent intent;
                chooseFile = new Intent(Intent.ACTION_GET_CONTENT);
                chooseFile.setType("*/*");

                // CATEGORY_OPENABLE asks for content that can be opened as a stream, which the
                // openInputStream copy in onActivityResult relies on.
                chooseFile.addCategory(Intent.CATEGORY_OPENABLE);
                intent = Intent.createChooser(chooseFile, "Choose a file");
                startActivityForResult(intent, PICKFILE_REQUEST_CODE);
            }
        });

        (findViewById(R.id.lineareButtons)).setLayoutParams(new LinearLayout.LayoutParams(
                App.screenWidth, (int) (App.screenHeight * 0.0904301075268817)
        ));

        ((RelativeLayout)findViewById(R.id.lineareButtons)).setGravity(Gravity.CENTER);



        (findViewById(R.id.termServiceBox)).setLayoutParams(new LinearLayout.LayoutParams(

                (int) Math.round(App.screenWidth * 0.0388888888888889), (int) Math.round(App.screenWidth * 0.0388888888888889
                )

        ));



        // Makes the checkbox square, using the screen width for both sides, then centres it
        // vertically. The changed params are set back so that the new gravity takes effect.
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) (findViewById(R.id.termServiceBox)).getLayoutParams();
        lp.gravity = Gravity.CENTER_VERTICAL;

        findViewById(R.id.termServiceBox).setLayoutParams(lp);

        ((TextView) findViewById(R.id.not_required)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        (findViewById(R.id.not_required)).setPadding((int) (App.screenWidth * 0.16),0,0,0);




        TextView terms= (TextView) findViewById(R.id.terms);
        terms.setTypeface(tf,Typeface.BOLD);
        terms.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        // Html.fromHtml renders the underline tag so the terms label looks like a link;
        // btnTermOnclick opens the terms screen.
        terms.setText(Html.fromHtml("<u>תנאי השימוש.</u>"));


        TextView approve= (TextView) findViewById(R.id.approve);
        approve.setTypeface(tf);
        approve.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));


        TextView over_eighteen= (TextView) findViewById(R.id.over_eighteen);
        over_eighteen.setTypeface(tf);
        over_eighteen.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));


        // The bottom bar is fixed to the parent's bottom edge, and its background color shows
        // whether submission is enabled.
        RelativeLayout.LayoutParams linerButtons = new RelativeLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.1333));
        linerButtons.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);


        ((RelativeLayout)findViewById(R.id.relativein)).setGravity(Gravity.CENTER);
        ((RelativeLayout)findViewById(R.id.relativein)).setLayoutParams(linerButtons);






        TextView jobNow= (TextView) findViewById(R.id.jobNow);
        jobNow.setTypeface(tf,Typeface.BOLD);
        jobNow.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));



        // Re-checks the name on every keystroke; only onTextChanged does any work.
        nameEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {


            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {

                EditText name=((EditText)findViewById(R.id.name));
                if (name.getText().toString().contains(" ")) {
                    int index = name.getText()
                            .toString().indexOf(" ");
                    int last = name.getText()
                            .toString().length();

                    String first = name.getText()
                            .toString().substring(0, index);
                    String second = name.getText()
                            .toString().substring(index + 1, last);

                    // A valid name is saved at once with commit, which writes synchronously, so
                    // the onCreate restore finds it on the next launch.
                    if (first.length() > 1 && second.length() > 1) {

                        findViewById(R.id.v1).setVisibility(View.VISIBLE);
                        App.sharedPreferences.edit()
                                .putString("name",
                                        name.getText().toString()
                                ).commit();

                        ((EditText)findViewById(R.id.name)).setTextColor(getResources().getColor(R.color.blue));

                        // Turns submission on only if the phone checkmark is visible and the terms
                        // box is checked; otherwise the flag keeps whatever value it had.
                        if((findViewById(R.id.v2).getVisibility() == View.VISIBLE)&&(((ImageView)findViewById(R.id.termServiceBox)).getTag().equals("1"))) {

                            findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                            flagBackground=1;
                        }

                    }else {
                        // Either part shorter than two characters disables submission: "A Bc"
                        // fails on the first part, and "Ab " fails because the second part is
                        // empty.
                        findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                        flagBackground=0;
                        findViewById(R.id.v1).setVisibility(View.INVISIBLE);

                    }

                }

            }

        });

        // Re-checks the phone number on every keystroke, with the same rule as the restore in
        // onCreate.
        phoneEditText.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {

            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                EditText phone = (EditText) findViewById(R.id.phone);
                String s2 = phone.getText().toString();
                if (s2.startsWith("0") && s2.length() == 10) {
                    findViewById(R.id.v2).setVisibility(View.VISIBLE);
                    // A valid number is saved at once, so it is restored on the next launch.
                    App.sharedPreferences.edit()
                            .putString("phone",
                                    phone.getText().toString()
                            ).commit();
                    ((EditText)findViewById(R.id.phone)).setTextColor(getResources().getColor(R.color.blue));

                    // Enables submission only if the name checkmark is visible and the terms box
                    // is checked.
                    if((findViewById(R.id.v1).getVisibility() == View.VISIBLE)&&(((ImageView)findViewById(R.id.termServiceBox)).getTag().equals("1"))) {

                        findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                        flagBackground=1;
                    }

                }else {
                    // Any other length or first digit, such as a 9-digit number or one starting
                    // with 5, hides the checkmark and disables the bar.
                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                    flagBackground=0;
                    findViewById(R.id.v2).setVisibility(View.INVISIBLE);

                }
            }

        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so the header video is reloaded from the raw resource and
        // restarted each time the screen comes back.
        VideoView videoview = ((VideoView) findViewById(R.id.videoheader));
        String uri = "android.resource://" + getPackageName() + "/" + R.raw.timerahadvideo;
        videoview.setVideoURI(Uri.parse(uri));
        videoview.start();
        // Looping is switched on once the player reports it is prepared, after start has already
        // been requested.
        videoview.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {

                mp.setLooping(true);
            }
        });
    }

    /**
     * The public void(View) signature is the shape that a layout onClick attribute needs. Phone
     * and Name are read before the flag test, so they hold the latest text even when nothing is
     * sent.
     */
    public void btnJobNowOnclick(View view) {

        Phone = ((EditText) findViewById(R.id.phone)).getText()
                .toString();
        Name      = ((EditText) findViewById(R.id.name)).getText()
                .toString();


        // Nothing is sent unless the form is ready.
        if(flagBackground==1) {
            try {
                // Adds this attempt to the history list kept by App, stamped with the current time
                // in milliseconds as a string, and stores the list back before the request goes
                // out.
                ArrayList<LastEnter> lastEnters = App.getLast();
                App.Name      = Name;
                App.Phone     = Phone;

                Calendar cal = Calendar.getInstance();


                lastEnters.add(new LastEnter(App.Name,App.Phone,App.categoryID,cal.getTimeInMillis()+""));

                App.setLast(lastEnters);

             // Sends area, category, job type, name, phone and the CV copy with a progress
             // indicator. When complete is called, it opens AnotherStepActivity and finishes this
             // one, so Back does not return to the form.
             new WebExecutor(
                    this,
                    new SetNewLead_v2_new(App.residentialArea, App.categoryID, App.JobTypeID,
                            App.Name, App.Phone,cvFile),
                    new OnComplete<JSONObject>() {

                        @Override
                        public void complete(JSONObject data) {
                            startActivity(new Intent(getApplicationContext(),AnotherStepActivity.class));
                            finish();

                        }
                    }).showProgress(true).execute();

            } catch (Exception e) {
            }
        }

    }

    /**
     * Left empty; this activity handles its request result through the OnComplete in
     * btnJobNowOnclick.
     */
    @Override
    public void onTaskComplete(String result) {


    }

    /**
     * Left empty as well; no redirect handling happens on this screen.
     */
    @Override
    public void on301Error(String location) {

    }

    /**
     * Opens the terms-of-use screen from the underlined terms label.
     */
    public void btnTermOnclick(View view) {

        startActivity(new Intent(getApplicationContext(),TermsUseActivity.class));

    }

    /**
     * Toggles the terms box by its tag. Checking it enables submission only when both the name and
     * phone checkmarks are visible, and the CV checkmark v3 is not consulted. Unchecking it always
     * disables submission.
     */
    public void btntermServiceOnclick(View v) {
        ImageView iv = (ImageView) findViewById(R.id.termServiceBox);
        if(iv.getTag().equals("0")) {
            iv.setImageResource(R.drawable.term_service_vi);
            iv.setTag("1");

            if(findViewById(R.id.v2).getVisibility() == View.VISIBLE && findViewById(R.id.v1).getVisibility() == View.VISIBLE) {



                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                    flagBackground=1;

                }

            }else {

            iv.setImageResource(R.drawable.term_service_box);
            iv.setTag("0");
            findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
            flagBackground=0;
        }
    }

    /**
     * Does nothing below KitKat. From KitKat on, it makes the status bar translucent and turns
     * statusBar into a placeholder of matching height painted with color.
     */
    public void setStatusBarColor(View statusBar, int color){

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // make the status bar translucent

            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,

                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        }

        // The translucent status bar lets content draw beneath it, so the placeholder grows to the
        // action bar height plus the status bar height to keep the layout clear of that area.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {



            // finally change the color

            statusBar.getLayoutParams().height = getActionBarHeight() + getStatusBarHeight();

            statusBar.setBackgroundColor(color);

        }

    }


    /**
     * Handles the CV picker's answer: the file is accepted only for Word or PDF types, copied into
     * the cache and then counted in the readiness checks.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled picks and other request codes are ignored, leaving any earlier CV in place.
        if (requestCode == PICKFILE_REQUEST_CODE && resultCode == RESULT_OK) {
            if (data != null) {
                uriSelectedDocument = data.getData();
                // DocumentFile supplies the provider's MIME type. getType can return null, which
                // the literal-first equals calls tolerate.
                DocumentFile documentFileSelected = DocumentFile.fromSingleUri(DetailsActivity.this, uriSelectedDocument);
                String extension = "";
                // Only Word (.doc, .docx) and PDF types are mapped to an extension. Any other type
                // or no type at all leaves extension empty, which means rejection.
                if ("application/vnd.openxmlformats-officedocument.wordprocessingml.document".equals(
                        documentFileSelected.getType())
                        || "application/msword".equals(documentFileSelected.getType())) {
                    // Reached only when the type matched one of the two Word types, so it is
                    // non-null here.
                    if (documentFileSelected.getType().equals(
                            "application/vnd.openxmlformats-officedocument.wordprocessingml.document")) {
                        extension = ".docx";
                    } else {
                        extension = ".doc";
                    }
                } else if ("application/pdf"
                        .equals(documentFileSelected.getType())) {
                    extension = ".pdf";
                }

                // A rejected type hides the CV checkmark, shows the not_required hint and disables
                // submission, while cvFile keeps any earlier copy.
                if (extension.equals("")) {
                    showToast( getResources().getString(R.string.upload_error));
                    findViewById(R.id.v3).setVisibility(View.GONE);
                    findViewById(R.id.not_required).setVisibility(View.VISIBLE);
                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                    flagBackground = 0;
                } else {
                    // The file name is "CV" plus a timestamp plus the extension, created in the
                    // app cache directory, and once copied it is what gets uploaded.
                    File copy = new File(StorageUtils.getAppCacheDir(), "CV" + Utils.getTimestamp() + extension);
                    try {
                        // Copies the picked content through the content resolver into the cache
                        // file. cvFile is assigned only after the copy returns, so a failed copy
                        // does not change it.
                        FileUtils.copyInputStreamToFile(getContentResolver().openInputStream(documentFileSelected.getUri()), copy);
                        cvFile = copy;
                        findViewById(R.id.v3).setVisibility(View.VISIBLE);
                        findViewById(R.id.not_required).setVisibility(View.GONE);

                        // A valid CV re-enables submission only if the name, the phone and the
                        // terms box are all satisfied; it never turns submission off.
                        if ((findViewById(R.id.v1).getVisibility() == View.VISIBLE) && (findViewById(R.id.v2).getVisibility() == View.VISIBLE) && (((ImageView) findViewById(R.id.termServiceBox)).getTag().equals("1"))) {

                            findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                            flagBackground = 1;
                        }
                    } catch (FileNotFoundException e) {
                        // If the copy fails, the CV check, hint and earlier CV are left unchanged.
                        e.printStackTrace();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
    /**
     * Returns a MIME type for uri, or null when none is known. Content URIs are asked of their
     * provider, and any other scheme is matched by file extension.
     */
    public String getMimeType(Uri uri)
    {
        String mimeType = null;
        // Requires a URI with a scheme, since getScheme is dereferenced directly.
        if (uri.getScheme().equals(ContentResolver.SCHEME_CONTENT))
        {
            ContentResolver cr = getContentResolver();
            mimeType = cr.getType(uri);
        } else {
            // The extension is taken from the URI string and lowercased, so "PDF" and "pdf" map
            // alike.
            String fileExtension = MimeTypeMap.getFileExtensionFromUrl(uri
                    .toString());
            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(fileExtension
                    .toLowerCase());
        }
        return mimeType;
    }
    /**
     * Wraps the filesystem path that AndroidUtils.getPath resolves for uri in a File.
     */
    private File getFileForUri(Uri uri){
        String p = AndroidUtils.getPath(this,uri);
        File f = new File(p);
        return f;
    }

    /**
     * Returns the theme's action bar height in pixels, or 0 when the theme does not define
     * actionBarSize.
     */
    public int getActionBarHeight() {

        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();

        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());

        return actionBarHeight;
    }

    /**
     * Looks up the system "status_bar_height" dimension by name and returns it in pixels, or 0
     * when the identifier is not found.
     */
    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

}
