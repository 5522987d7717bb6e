/*
 * Runs the start screen of a job search, where the user picks a residential area and a job type
 * from two server-filled spinners, plus one or more categories from FilterActivity. onCreate
 * prunes old stored LastEnter entries and starts Authenticate with this activity as its
 * OnTaskComplete. It also sizes every view as a fraction of App.screenWidth and App.screenHeight.
 * onTaskComplete fetches the ResidentialArea and JobTypes lists, and the spinner handlers and
 * onActivityResult store each choice in fields and show its marker view (v1, v2, v3). isAllValid
 * reads those markers, and flagBackground mirrors the result so btnNextOnclick can copy the
 * choices into static App fields and open DetailsActivity.
 */
package com.SelreLix.avodaachshav;

import adapterItems.StudyTypeboolean;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.App;
import utils.BaseActivity;
import utils.LastEnter;
import utils.OnTaskComplete;

import web.Authenticate;
import web.BaseRequest;
import web.GetData;

/**
 * Implements OnTaskComplete so that onTaskComplete can start the spinner data requests, and so
 * that on301Error can rerun Authenticate with this same activity.
 */
public class JobMainActivity extends BaseActivity implements OnTaskComplete {

    Button scategories;
    Spinner sresidentialarea, stypes;
    TextView txt_select;
    /**
     * Gate for btnNextOnclick: 1 only after a selection event found all three markers visible, and
     * 0 after any of the three choices is cleared; each place that changes it also recolors
     * R.id.relativein.
     */
    int flagBackground = 0;
    /**
     * Comma-joined category ids from the last FilterActivity result, such as "4,7,9"; an empty
     * string means no category. It is sent back to FilterActivity so the earlier selection can be
     * shown again.
     */
    String id_category_select = "";
    String CategoryID;
    /**
     * Id of the chosen area, null until the first real area pick; initCategories refuses to open
     * FilterActivity while it is null.
     */
    String ResidentialArea;
    String ResidentialAreaName;
    String PhoneArea;
    String TypeID;


    ArrayList<String> listIdcategory = new ArrayList<String>();
    /**
     * The three residential area lists are parallel and indexed by spinner position minus one,
     * because spinner position 0 is the placeholder label.
     */
    ArrayList<String> listIdResidentialArea = new ArrayList<String>();
    ArrayList<String> listNameResidentialArea = new ArrayList<String>();
    /**
     * Job type ids indexed by spinner position minus one, like the area lists.
     */
    ArrayList<String> listIdtypes = new ArrayList<String>();
    ArrayList<String> listPhoneArea = new ArrayList<String>();

    /**
     * Created once in onCreate and reused by the Facebook branch of onClickMenuShare.
     */
    ShareDialog shareDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            shareDialog = new ShareDialog(this);

            // Must run before setContentView, because the platform rejects window feature requests
            // once the content has been set.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.activity_job_main);
            // Called after setContentView so that findViewById can resolve the status bar view; a
            // transparent color means only the reserved height has any visible effect.
            setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(android.R.color.transparent));
            Context mContext = getApplicationContext();
            // Authentication starts before any data request; the ResidentialArea and JobTypes
            // requests are issued only from onTaskComplete, not from onCreate.
            Authenticate userFunction = new Authenticate(mContext, this);
            userFunction.execute();
            // Each LastEnter holds its creation time as a millisecond string, which Long.parseLong
            // reads. A bad value throws, the catch below ends the pruning, and the rest of the
            // list stays as is, while the layout code after the try still runs.
            ArrayList<LastEnter> AllLast = App.getLast();
            long currentTime = Calendar.getInstance().getTimeInMillis();
            Date CurrentDate = getDate(currentTime, "dd/MM/yyyy hh:mm:ss");
            for (int i = 0; i < AllLast.size(); i++) {
                final long time_last = Long.parseLong(AllLast.get(i).getTime());
                Date date_last = getDate(time_last, "dd/MM/yyyy hh:mm:ss");
                long diff = currentTime - time_last;

                long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff) % 60;
                long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff) % 60;
                // diffHours is the whole age in hours, so 13 h 30 min and 30 h both drop the entry.
                long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

                // Drop stored entries older than 12 hours
                if (diffHours > 12) {
                    // The list is saved back after every removal. i-- makes the next pass test the
                    // entry that slid into slot i: if entries 0 and 1 are both old, removing 0
                    // moves the old 1 to 0, and i returns to 0 so it is removed too.
                    AllLast.remove(i);
                    App.setLast(AllLast);
                    i--;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }

        // Configuration change for header
        ImageView header = (ImageView) findViewById(R.id.imgheader);
        // Every size below is a fraction of the screen, truncated to int. On a 1080×1920 screen
        // the header is 0.3859 × 1920 = 740.9, which gives 740 px.
        RelativeLayout.LayoutParams headerrel = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.3859));
        header.setLayoutParams(headerrel);

        // Configuration change for RelativeLayout
        RelativeLayout rspinnerarea = (RelativeLayout) findViewById(R.id.relativespinnercategories);
        // Each selector row is full width and 0.1115 of the height, 214 px on a 1920 px tall
        // screen; the area and types rows use the same height.
        LinearLayout.LayoutParams rscategories = new LinearLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.1115));
        rspinnerarea.setLayoutParams(rscategories);

        // Configuration change for categories
        scategories = (Button) findViewById(R.id.categories);
        // The categories control is a Button, not a Spinner, because tapping it opens
        // FilterActivity through initCategories. It is 0.7657 × 1080 = 826 px by 0.0693 × 1920 =
        // 133 px on a 1080×1920 screen, the same size as both spinners.
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.7657), (int) (App.screenHeight * 0.0693));
        param.addRule(RelativeLayout.CENTER_IN_PARENT);
        scategories.setLayoutParams(param);
        // Text size in raw pixels from the width: 0.05 × 1080 = 54 px. The spinner adapters use
        // the same figure so all three selectors match.
        scategories.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenWidth * 0.05));

        // Configuration change for Text_select
        txt_select = (TextView) findViewById(R.id.txt_select);
        LinearLayout.LayoutParams param1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.7657), LinearLayout.LayoutParams.WRAP_CONTENT);
        param1.gravity = Gravity.CENTER_HORIZONTAL;
        // Bottom margin of 1% of the height, 19 px on a 1920 px screen, below the line that lists
        // the chosen category names.
        param1.setMargins(0,0,0,(int)(App.screenHeight * 0.01));
        txt_select.setLayoutParams(param1);
        txt_select.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        // Configuration change for picture in categories
        View v1 = findViewById(R.id.v1);
        // Marker size for the categories row: on 1080×1920 the width is 61 px and the height 50
        // px. It is pinned to the right edge with a 53 px margin, and v2 and v3 use the same
        // numbers.
        RelativeLayout.LayoutParams param2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0564814814814815), (int) (App.screenHeight * 0.0260416666666667));
        param2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param2.addRule(RelativeLayout.CENTER_VERTICAL);
        param2.setMargins(0,0, (int) (App.screenWidth*0.04971319311663489), 0);
        v1.setLayoutParams(param2);

        // Configuration change for RelativeLayout
        RelativeLayout rspinnerareas = (RelativeLayout) findViewById(R.id.relativespinnerarea);
        LinearLayout.LayoutParams rsarea = new LinearLayout.LayoutParams(App.screenWidth, (int)(App.screenHeight*0.1115));
        // Only the area row gets a top margin, 0.0115 × 1920 = 22 px, which separates it from the
        // categories row above.
        rsarea.setMargins(0,(int)(App.screenHeight*0.0115),0,0);
        rspinnerareas.setLayoutParams(rsarea);

        // Configuration change for residentialarea
        sresidentialarea = (Spinner) findViewById(R.id.residentialarea);
        RelativeLayout.LayoutParams param3 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.7657), (int) (App.screenHeight * 0.0693));
        param3.addRule(RelativeLayout.CENTER_IN_PARENT);
        sresidentialarea.setLayoutParams(param3);

        // Configuration change for picture in residentialarea
        View v2 = findViewById(R.id.v2);
        RelativeLayout.LayoutParams param4 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0564814814814815), (int) (App.screenHeight * 0.0260416666666667));
        param4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param4.addRule(RelativeLayout.CENTER_VERTICAL);
        param4.setMargins(0,0, (int)(App.screenWidth*0.04971319311663489), 0);
        v2.setLayoutParams(param4);

        // Configuration change for RelativeLayout
        RelativeLayout rspinnertypes=(RelativeLayout) findViewById(R.id.relativespinnertypes);
        LinearLayout.LayoutParams rtypes = new LinearLayout.LayoutParams(App.screenWidth,(int)(App.screenHeight*0.1115));
        rspinnertypes.setLayoutParams(rtypes);

        // Configuration change for types
        stypes = (Spinner) findViewById(R.id.types);
        RelativeLayout.LayoutParams param5 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.7657), (int) (App.screenHeight * 0.0693));
        param5.addRule(RelativeLayout.CENTER_IN_PARENT);
        stypes.setLayoutParams(param5);

        // Configuration change for picture in types
        View v3 = findViewById(R.id.v3);
        RelativeLayout.LayoutParams param6 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0564814814814815), (int) (App.screenHeight * 0.0260416666666667));
        param6.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        param6.addRule(RelativeLayout.CENTER_VERTICAL);
        param6.setMargins(0,0, (int)(App.screenWidth*0.04971319311663489), 0);
        v3.setLayoutParams(param6);

        // Configuration change for RelativeLayout links
        RelativeLayout linksrelative = (RelativeLayout) findViewById(R.id.relativelinks);
        // The links strip is held between R.id.linearin above and R.id.relativein below, 386 px
        // tall on a 1920 px screen. Side padding is 206 px each on a 1080 px width, which pushes
        // the share and about buttons in from the edges.
        RelativeLayout.LayoutParams rllinks = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, (int) (App.screenHeight * 0.2010752688172043));
        rllinks.addRule(RelativeLayout.BELOW, R.id.linearin);
        rllinks.addRule(RelativeLayout.ABOVE, R.id.relativein);
        linksrelative.setGravity(Gravity.CENTER);
        linksrelative.setPadding((int) (App.screenWidth * 0.1912045889101338), 0, (int) (App.screenWidth * 0.1912045889101338), 0);
        linksrelative.setLayoutParams(rllinks);

        // Configuration change for Share
        Button btnshare = (Button) findViewById(R.id.btnshare);
        // Share sits on the left and About on the right of the links strip; on 1080×1920 they
        // measure 176×57 px and 170×61 px.
        RelativeLayout.LayoutParams rlshare = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.162962962962963), (int) (App.screenHeight * 0.0296875));
        rlshare.addRule(RelativeLayout.CENTER_VERTICAL);
        rlshare.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        btnshare.setLayoutParams(rlshare);

        // Configuration change for About
        Button btnabout = (Button) findViewById(R.id.btnabout);
        RelativeLayout.LayoutParams rlabout = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.1574074074074074), (int) (App.screenHeight * 0.0317708333333333));
        rlabout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlabout.addRule(RelativeLayout.CENTER_VERTICAL);
        btnabout.setLayoutParams(rlabout);

        // Configuration change for Kav
        View v = findViewById(R.id.kav);
        // A thin divider between the share and about buttons: 0.0019 × 1080 truncates to 2 px
        // wide.
        RelativeLayout.LayoutParams rlkav = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0019120458891013), (int) (App.screenHeight * 0.0296875));
        rlkav.addRule(RelativeLayout.CENTER_IN_PARENT);
        v.setLayoutParams(rlkav);

        // Configuration change for RelativeLayout IN
        RelativeLayout rlin = (RelativeLayout) findViewById(R.id.relativein);
        // The bottom bar whose background turns blue when all three choices are made and grey when
        // one is cleared; 255 px tall on a 1920 px screen.
        RelativeLayout.LayoutParams rin = new RelativeLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.1333));
        rin.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rlin.setLayoutParams(rin);

        // Configuration change for Next(InScreen)
        Button next = (Button) findViewById(R.id.next);
        // Next is 109×82 px on 1080×1920, and no layout rules are added to these params.
        RelativeLayout.LayoutParams param7 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.1009259259259259), (int) (App.screenHeight * 0.0427083333333333));
        next.setLayoutParams(param7);
    }

    /**
     * The result string is not read; the completion event only triggers two independent requests,
     * one for areas and one for job types, each without a progress indicator. Each run appends to
     * the id and name lists, so those lists grow if this method runs more than once.
     */
    @Override
    public void onTaskComplete(String result) {
        // Pull data ResidentialArea
        new WebExecutor(this, new GetData("ResidentialArea", ""), new OnComplete<JSONObject>() {
            @Override
            public void complete(JSONObject jObject) {
                // optJSONArray returns null when the key is missing. Then the adapter gets an
                // empty list with no placeholder, and the spinner shows nothing.
                final JSONArray jsonArray = jObject.optJSONArray("ResidentialArea");
                ArrayList<String> arrayName1 = new ArrayList<String>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    // Placeholder at position 0; this is why every list lookup below uses position
                    // - 1. With 3 areas from the server the spinner has 4 rows, and picking row 2
                    // reads index 1.
                    arrayName1.add("בחר אזור");
                    for (int i = 1; i < len + 1; i++) {
                        try {
                            arrayName1.add(jsonArray.getJSONObject(i - 1).getString("name"));
                            listIdResidentialArea.add(jsonArray.getJSONObject(i - 1).getString("id"));
                            listPhoneArea.add(jsonArray.getJSONObject(i - 1).getString("Phone"));
                            listNameResidentialArea.add(jsonArray.getJSONObject(i - 1).getString("name"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ArrayAdapter<String> arrayResidentialArea = new ArrayAdapter<String>(JobMainActivity.this, R.layout.rowinspinner, arrayName1) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        // Both views of each row get the font from assets and the width-based
                        // pixel size, so the collapsed spinner matches the categories button.
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
                        ((TextView) v).setTypeface(tf);
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenWidth * 0.05));
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
                        ((TextView) v).setTypeface(tf);
                        // The placeholder row is recognized by its exact text and set bold. Every
                        // other row is set normal explicitly, because recycled views can still
                        // carry the bold style.
                        if (((TextView) v).getText().equals("בחר אזור"))
                            ((TextView) v).setTypeface(tf, Typeface.BOLD);
                        else ((TextView) v).setTypeface(tf, Typeface.NORMAL);
                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenWidth * 0.05));
                        return v;
                    }
                };
                arrayResidentialArea.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                sresidentialarea.setAdapter(arrayResidentialArea);

                sresidentialarea.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            // Stores the area id, the area phone number and the area name for
                            // btnNextOnclick. Only the id is needed by initCategories to open
                            // FilterActivity.
                            ResidentialArea = listIdResidentialArea.get(position - 1).toString();
                            PhoneArea = listPhoneArea.get(position - 1).toString();
                            ResidentialAreaName = listNameResidentialArea.get(position - 1).toString();
                            findViewById(R.id.v2).setVisibility(View.VISIBLE);
                            TextView tView = (TextView) view;
                            // The selected row view is recolored blue to show that a real choice
                            // was made.
                            tView.setTextColor(getResources().getColor(R.color.blue));
                            // Next is enabled only if the other two markers are already visible.
                            // Making a third choice last turns the bar blue, while making it first
                            // changes nothing here.
                            if (isAllValid()) {
                                findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                                flagBackground = 1;
                            }
                        } else {
                            // Choosing the placeholder hides the marker and disables Next.
                            // ResidentialArea and the other area fields are not reset here, so
                            // they keep the last real choice.
                            findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                            findViewById(R.id.v2).setVisibility(View.INVISIBLE);
                            flagBackground = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }).showProgress(false).execute();

        //Pull data JobTypes
        new WebExecutor(this, new GetData("JobTypes", ""), new OnComplete<JSONObject>() {
            @Override
            public void complete(JSONObject jObject) {
                // Same flow as the area request: a placeholder at position 0 and ids in
                // listIdtypes at position - 1.
                final JSONArray jsonArray = jObject.optJSONArray("JobTypes");
                ArrayList<String> arrayName1 = new ArrayList<String>();
                if (jsonArray != null) {
                    int len = jsonArray.length();
                    arrayName1.add("בחר סוג משרה");
                    for (int i = 1; i < len + 1; i++) {
                        try {
                            arrayName1.add(jsonArray.getJSONObject(i - 1).getString("name"));
                            listIdtypes.add(jsonArray.getJSONObject(i - 1).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                ArrayAdapter<String> arrayTypes = new ArrayAdapter<String>(getApplicationContext(), R.layout.rowinspinner, arrayName1) {

                    @Override
                    public View getView(int position, View convertView, ViewGroup parent) {
                        View v = super.getView(position, convertView, parent);
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
                        ((TextView) v).setTypeface(tf);
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenWidth * 0.05));
                        return v;
                    }

                    @Override
                    public View getDropDownView(int position, View convertView, ViewGroup parent) {
                        View v = super.getDropDownView(position, convertView, parent);
                        Typeface tf = Typeface.createFromAsset(getAssets(), "fonts/avivbd.ttf");
                        ((TextView) v).setTypeface(tf);
                        if (((TextView) v).getText().equals("בחר סוג משרה"))
                            ((TextView) v).setTypeface(tf, Typeface.BOLD);
                        else ((TextView) v).setTypeface(tf, Typeface.NORMAL);
                        v.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
                        ((TextView) v).setGravity(Gravity.CENTER);
                        ((TextView) v).setTextColor(getResources().getColor(R.color.black));
                        ((TextView) v).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenWidth * 0.05));
                        return v;
                    }
                };
                arrayTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                stypes.setAdapter(arrayTypes);

                stypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        if (position != 0) {
                            // Stores the job type id that btnNextOnclick copies into
                            // App.JobTypeID.
                            TypeID = listIdtypes.get(position - 1).toString();
                            findViewById(R.id.v3).setVisibility(View.VISIBLE);
                            TextView tView = (TextView) view;
                            tView.setTextColor(getResources().getColor(R.color.blue));
                            // Same rule as the area spinner: Next turns on only when all three
                            // markers are visible after this choice.
                            if (isAllValid()) {
                                findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                                flagBackground = 1;
                            }

                        } else {
                            // Returning to the placeholder hides v3 and disables Next, but TypeID
                            // keeps its earlier value.
                            findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                            findViewById(R.id.v3).setVisibility(View.INVISIBLE);
                            flagBackground = 0;
                        }
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
            }
        }).showProgress(false).execute();
    }


    @Override
    public void on301Error(String newLink) {
        // Changes the static scheme prefix shared through BaseRequest, rebuilds the base URL, and
        // then authenticates again. The newLink argument is not read. The share links in
        // onClickMenuShare read the same prefix, so they switch scheme as well.
        BaseRequest.BASE_URL_PREFIX = "https";
        BaseRequest.updateBASE_URL();
        // A new Authenticate is needed for the retry, and this activity is passed again so that
        // onTaskComplete runs after the retry.
        new Authenticate(getApplicationContext(), this).execute();
    }

    /**
     * Handler for the categories button. The area must be chosen first because FilterActivity
     * receives its id; the current comma-joined selection is also passed so earlier picks can be
     * restored.
     */
    public void initCategories(View v) {
        if(ResidentialArea != null) {
            Intent intent = new Intent(getApplicationContext(), FilterActivity.class);
            intent.putExtra("ResidentialArea", ResidentialArea);
            intent.putExtra("id_category_select", id_category_select);
            // Request code 1 is the only code onActivityResult handles.
            startActivityForResult(intent, 1);
        }
        else{
            showToast("עליך לבחור אזור");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results with other codes, and non-OK results such as a cancel, leave the current
        // category state as it is and go only to super.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                ArrayList<StudyTypeboolean> arr_select = new ArrayList<StudyTypeboolean>();
                arr_select = (ArrayList<StudyTypeboolean>) data.getSerializableExtra("arr_select");
                String names_select = "";
                int count = arr_select.size();
                if (arr_select.size() != 0) {
                    findViewById(R.id.v1).setVisibility(View.VISIBLE);
                    TextView tView = (TextView) findViewById(R.id.categories);
                    tView.setTextColor(this.getResources().getColor(R.color.blue));
                    // The button shows the count of chosen categories, and txt_select below it
                    // shows their names.
                    tView.setText("נבחרו " + count + " קטגוריות");
                    // Checked after v1 has been made visible, so this selection counts toward
                    // enabling Next.
                    if (isAllValid()) {
                        findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#007AFF"));
                        flagBackground = 1;
                    }
                    id_category_select = "";
                    // Joins all items except the last one with separators, then appends the last
                    // without one. For ids 4, 7 and 9 the loop builds "4,7," and the line after it
                    // adds "9", giving "4,7,9". With a single item the loop body never runs.
                    for (int i = 0; i < arr_select.size() - 1; i++) {
                        names_select += arr_select.get(i).getName() + ", ";
                        id_category_select += arr_select.get(i).getId() + ",";
                    }
                    names_select += arr_select.get(arr_select.size() - 1).getName();
                    id_category_select += arr_select.get(arr_select.size() - 1).getId();
                } else {
                    // An empty selection clears the ids, hides the marker, restores the
                    // placeholder look and disables Next; names_select stays empty, so txt_select
                    // is cleared as well.
                    id_category_select = "";
                    findViewById(R.id.v1).setVisibility(View.GONE);
                    TextView tView = (TextView) findViewById(R.id.categories);
                    tView.setTextColor(Color.parseColor("#c3c3c3"));
                    tView.setText("בחר קטגוריה");
                    findViewById(R.id.relativein).setBackgroundColor(Color.parseColor("#C3C3C3"));
                    flagBackground = 0;
                }
                txt_select.setText(names_select);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void btnAboutOnclick(View v) {
        Intent myIntent = new Intent(getApplicationContext(), AboutActivity.class);
        startActivity(myIntent);
    }

    public Boolean isAllValid() {
        // The visibility of the three markers is the only record of which choices are complete.
        // Code that selects something must show the matching marker, and code that clears a choice
        // must hide it.
        return findViewById(R.id.v1).getVisibility() == View.VISIBLE && findViewById(R.id.v2).getVisibility() == View.VISIBLE && findViewById(R.id.v3).getVisibility() == View.VISIBLE;
    }

    public void btnNextOnclick(View v) {
        // Does nothing until flagBackground is 1, so a grey Next bar ignores taps.
        if (flagBackground == 1) {
            // Passes the choices on through static App fields rather than intent extras;
            // DetailsActivity is opened with no extras.
            App.residentialArea = ResidentialArea;
            App.residentialAreaName = ResidentialAreaName;
            App.categoryID = id_category_select;
            App.callPhone = PhoneArea;
            App.JobTypeID = TypeID;

            Intent myIntent = new Intent(getApplicationContext(), DetailsActivity.class);
            startActivity(myIntent);
        }
    }

    public void onBackPressed() {
        // prepare the alert box
        AlertDialog.Builder alertbox = new AlertDialog.Builder(this);

        // set the message to display
        alertbox.setMessage("האם אתה בטוח שברצונך לצאת?");

        // set the title and a negative/no button
        alertbox.setTitle("יציאה");
        // A null listener means "no" only closes the dialog.
        alertbox.setNegativeButton(android.R.string.no, null);

        // set a positive/yes button and create a listener
        alertbox.setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface arg0, int arg1) {
                // The qualified super is needed inside the anonymous listener, because plain super
                // there would refer to the listener's own superclass, not to the activity's
                // default back handling.
                JobMainActivity.super.onBackPressed();
            }
        });
        // display box
        AlertDialog alert = alertbox.create();
        alert.show();
    }

    private String getShareText() {
        return getString(R.string.shareMsg);
    }

    /**
     * Two-button chooser: the positive button shares through the Facebook SDK and the negative one
     * opens an SMS composer. Both share the resource text plus a link built from the current
     * BaseRequest.BASE_URL_PREFIX.
     */
    public void onClickMenuShare(final View v) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("שתף את עבודה עכשיו")
                .setCancelable(true)
                .setPositiveButton("Facebook", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // If the SDK reports that the link dialog can't be shown, nothing is
                        // shared and the chooser just closes.
                        if (ShareDialog.canShow(ShareLinkContent.class)) {
                            ShareLinkContent linkContent = new ShareLinkContent.Builder()
                                    .setContentTitle("עבודה עכשיו")
                                    .setContentUrl(Uri.parse(BaseRequest.BASE_URL_PREFIX + "://jobboard.example/Share"))
                                    .setImageUrl(Uri.parse(BaseRequest.BASE_URL_PREFIX + "://jobboard.example/Share/job_now.png"))
                                    .setQuote(getShareText())
                                    .build();

                            shareDialog.show(linkContent);
                        }
                        dialog.cancel();
                    }
                })
                .setNegativeButton("SMS", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        // An "sms:" URI with no number opens the messaging app with an empty
                        // recipient, and the sms_body extra fills in the message.
                        intent.setData(Uri.parse("sms:"));
                        intent.putExtra("sms_body", getShareText() + "\n" + BaseRequest.BASE_URL_PREFIX+"://jobboard.example/Share/");
                        startActivity(intent);
                        dialog.cancel();
                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    public void setStatusBarColor(View statusBar, int color) {
        // Only on API 19 and later: the status bar becomes translucent so content draws beneath
        // it. The given view is then stretched to the action bar height plus the status bar height
        // to reserve that space. On older versions the view keeps its layout height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            int actionBarHeight = getActionBarHeight();
            int statusBarHeight = getStatusBarHeight();
            statusBar.getLayoutParams().height = actionBarHeight + statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }

    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        // Converts the theme's actionBarSize into pixels for the current density, so 56dp at
        // density 3.0 gives 168 px. If the theme doesn't define the attribute, the height stays 0.
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());


        return actionBarHeight;
    }

    public int getStatusBarHeight() {
        int statusBarHeight = 0;
        // Looks up the platform's status bar dimension by name; getIdentifier returns 0 when it is
        // absent, and then the height stays 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0)
            statusBarHeight = getResources().getDimensionPixelSize(resourceId);
        return statusBarHeight;
    }

    /**
     * Turns a millisecond time into a Date by formatting it with the pattern and parsing the text
     * back, so any precision the pattern lacks is lost. With seconds as the smallest field,
     * 10:15:30.750 comes back as 10:15:30.000.
     */
    public static Date getDate(long milliSeconds, String dateFormat) {
        // Create a DateFormatter object for displaying date in specified format.
        SimpleDateFormat formatter = new SimpleDateFormat(dateFormat);

        // Create a calendar object that will convert the date and time value in milliseconds to date.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(milliSeconds);
        String formatted =  formatter.format(calendar.getTime());
        // Fallback value: if parsing fails, the caller gets the current time instead of the
        // requested one.
        Date date = new Date();
        try {
             date  = formatter.parse(formatted);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return date ;
    }

}
