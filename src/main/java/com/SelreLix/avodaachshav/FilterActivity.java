/*
 * Lets the user pick categories for a residential area and hands the picks back to the caller.
 * onCreate reads the two intent extras, sizes the header, close icon, titles, list and button as
 * fractions of the screen size held in App, then set_content_page fetches the categories and fills
 * the list. The adapter callbacks keep arr_select in step with the ticks. The button returns
 * arr_select as the "arr_select" extra with RESULT_OK, while the close icon just finishes.
 */
package com.SelreLix.avodaachshav;

import adapter.MaslulAdapter;

import adapterItems.StudyTypeboolean;

import android.app.Activity;
import android.content.Intent;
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
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import utils.App;
import utils.BaseActivity;

import web.GetData;

public class FilterActivity extends BaseActivity {

    /**
     * Both come from the launching intent: the area sent with the category request, and the
     * comma-separated ids to preselect.
     */
    String id_category_select,ResidentialArea;
    ListView list;
    /**
     * Holds the categories currently ticked. It is filled by the preselection and the adapter
     * callbacks, and the button returns it as it stands. remove_v swaps in a new list, so a
     * reference to the old list goes stale.
     */
    ArrayList<StudyTypeboolean> arr_select=new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags( WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // requestWindowFeature must run before setContentView, because the framework throws once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE); //removing title
        setContentView(R.layout.activity_filter);
        setStatusBarColor(findViewById(R.id.statusBarBackground), getResources().getColor(android.R.color.transparent));
        id_category_select=getIntent().getStringExtra("id_category_select");
        ResidentialArea=getIntent().getStringExtra("ResidentialArea");
        LinearLayout header = (LinearLayout) findViewById(R.id.header);
        // Sizes are screen fractions truncated to whole pixels: on a 1920-pixel-tall screen the
        // header is (int)(1920*0.117) = 224 px high.
        header.setLayoutParams(new LinearLayout.LayoutParams(App.screenWidth, (int)(App.screenHeight*0.117)));

        ImageView close=findViewById(R.id.close);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams((int) (App.screenWidth*0.048), (int) (App.screenHeight*0.027));
        params.setMargins((int)(App.screenWidth*0.031),(int)(App.screenHeight*0.059),0,0);
        close.setLayoutParams(params);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView txt=findViewById(R.id.txt);
        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        params2.setMargins((int)(App.screenWidth*0.28),(int)(App.screenHeight*0.055),0,0);
        txt.setLayoutParams(params2);
        // COMPLEX_UNIT_PX gives the size in raw pixels, so the text scales with screen height and
        // ignores the user's font-size setting.
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((App.screenHeight*0.028)));

        TextView txt2=findViewById(R.id.txt2);
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,(int)(App.screenHeight*0.034));
        txt2.setLayoutParams(params3);
        txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)((App.screenHeight*0.02)));

        list=(ListView)findViewById(R.id.list);

        LinearLayout.LayoutParams params5 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight*0.713));
        list.setLayoutParams(params5);

        Button btn =(Button)findViewById(R.id.btn);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams((int) (App.screenWidth*0.81), (int) (App.screenHeight*0.068));
        params4.setMargins(0,(int)(App.screenHeight*0.028),0,0);
        params4.gravity= Gravity.CENTER_HORIZONTAL;
        btn.setLayoutParams(params4);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing through the close icon sets no result, which Android reports to the
                // caller as RESULT_CANCELED with no data.
                Intent result = new Intent().putExtra("arr_select", arr_select);
                setResult(Activity.RESULT_OK, result);
                finish();
            }
        });

        // The list stays empty until the request completes.
        set_content_page();

    }

    private void set_content_page() {
        new WebExecutor(this, new GetData("CategoriesByResidentialArea",ResidentialArea ), new OnComplete<JSONObject>() {
            @Override
            public void complete(final JSONObject jObject) {
                JSONArray jArr = jObject.optJSONArray("Categories");
                ArrayList<StudyTypeboolean> arr = new ArrayList();
                for (int i = 0; i < jArr.length(); i++) {
                    try {
                        // An item that lacks id or name throws JSONException and is skipped
                        // without notice, so the list can be shorter than the array.
                        arr.add(new StudyTypeboolean(jArr.getJSONObject(i).getString("id"), jArr.getJSONObject(i).getString("name")));
                    } catch (JSONException e) {
                    }
                }
                // id_category_select is a comma-separated list of ids; "3,7" checks the categories
                // with id 3 and 7. An empty string means nothing is preselected. Checked entries
                // are flagged and put in arr_select, so they go back unless unticked.
                if(!id_category_select.equals("")){
                    String[] s =id_category_select.split(",");
                    for(int i=0;i<s.length;i++){
                        for(int j=0;j<arr.size();j++){
                            // Ids are compared as plain strings, so "3, 7" splits into "3" and "
                            // 7", and the leading space stops 7 from matching. An id given twice
                            // adds the same entry to arr_select twice.
                            if(arr.get(j).getId().equals(s[i])){
                                arr.get(j).setIscheck(true);
                                arr_select.add(arr.get(j));
                            }
                        }
                    }
                }

                MaslulAdapter adapter = new MaslulAdapter(FilterActivity.this, 0,arr ) {
                    // func_v appends g to arr_select without checking whether it is already there.
                    @Override
                    public void func_v(StudyTypeboolean g) {
                        arr_select.add(g);
                    }
                    // remove_v rebuilds arr_select without any entry whose name equals g's name.
                    // Matching is by name, not id, so two categories sharing a name are both
                    // dropped, as are duplicate copies of g.
                    @Override
                    public void remove_v(StudyTypeboolean g) {
                        ArrayList<StudyTypeboolean> arr=arr_select;
                                arr_select=new ArrayList<>();
                        for(int i=0;i<arr.size();i++){
                            if(!arr.get(i).getName().equals(g.getName())){
                                arr_select.add(arr.get(i));
                            }
                        }
                    }

                };
                list.setAdapter(adapter);

            }
        }).showProgress(false).execute();
    }

    /**
     * On KitKat and later, sets the given view's height to the action bar height plus the status
     * bar height and paints it, for example 168 + 72 = 240 px. On older versions it does nothing.
     */
    public void setStatusBarColor(View statusBar,int color){
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            // set a custom statusbar Height
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

            int statusBarHeight = getActionBarHeight() + getStatusBarHeight();
            ViewGroup.LayoutParams lp = statusBar.getLayoutParams();
            lp.height = statusBarHeight;
            statusBar.setBackgroundColor(color);
        }
    }
    /**
     * Returns 0 when the theme does not resolve actionBarSize.
     */
    public int getActionBarHeight() {
        int actionBarHeight = 0;
        TypedValue tv = new TypedValue();
        if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true))
            actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
        return actionBarHeight;
    }
    public int getStatusBarHeight() {
        int result = 0;
        // getIdentifier returns 0 when the system has no status_bar_height dimen, and then the
        // method returns 0.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

}
