/*
 * Fetches a user profile from the server with a form-encoded POST and returns the parsed JSON
 * reply. The constructor that is used sets mode, and mode decides two things: which fields
 * getRequest adds, and whether processResult copies the reply into stored preferences. Only mode
 * 0, the signed-in user's own details, writes to Config.getPreferences(). Modes 1 and 2 just hand
 * the JSONObject back to the caller. The access token is read from App.sharedPreferences, so a
 * sign-in must have stored it first, or an empty token is sent.
 */
package web;

import android.util.Log;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.Utils;
import com.google.android.gms.maps.model.LatLng;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

import org.json.JSONObject;

import utils.App;

public class GetUserDetails extends BaseRequest<JSONObject>{

    private String UserID;
    /**
     * The timestamp is added once, when the object is built, so an instance keeps the same URL
     * suffix however often getRequest runs.
     */
    private final String url   = "getUserDetails&"+ Utils.getURLTimestamp();
    private boolean RatersList;
    // 0 = own details, 1 = another user's details, 2 = another user's details with raters list
    int mode = 0;
    LatLng latLng;
    public GetUserDetails()
    {
        mode = 0;
    }
    public GetUserDetails(String UserID)
    {
        this.UserID = UserID;
        // Mode 1 sends the target UserID together with the device's current location.
        mode = 1;
    }

    public GetUserDetails(String UserID, boolean RatersList)
    {
        this.UserID = UserID;
        this.RatersList = RatersList;

        // Mode 2 sends everything mode 1 sends, plus the RatersList flag.
        mode = 2;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String accessToken = App.sharedPreferences.getString("accessToken","");

        params.add(new BasicNameValuePair("accessToken", accessToken));

        // Example: new GetUserDetails("42", true) gives mode 2 and posts accessToken, UserID=42,
        // RatersList=true, latitude and longitude. The no-argument constructor posts the token
        // alone.
        if (mode > 0) params.add(new BasicNameValuePair("UserID", UserID));
        // Concatenating the boolean yields the text "true" or "false".
        if (mode == 2) params.add(new BasicNameValuePair("RatersList", "" + RatersList));
        if (mode > 0)
        {
                // The location is read only when another user's details are requested, and
                // Config.getLocation() is called once for each coordinate.
                latLng = new LatLng(Config.getLocation().getLatitude(), Config.getLocation().getLongitude());
                params.add(new BasicNameValuePair("latitude", "" + latLng.latitude));
                params.add(new BasicNameValuePair("longitude", "" + latLng.longitude));
        }
        requestStr = BASE_URL + url;

        Log.i("URL !!!",requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        JSONObject jsonObject = new JSONObject(resultStr);

        Log.i("LOG In",jsonObject.toString());

        // In mode 0, getLong throws when IDUser is missing or not numeric, so none of the fields
        // below is written and the exception leaves processResult.
        if (mode == 0)
        {
            Config.getPreferences().setUserID(jsonObject.getLong("IDUser"));
            // optString returns an empty string for a missing key, so an absent name, email or
            // image stores an empty value.
            Config.getPreferences().setUserFullName(jsonObject.optString("userFullName"));
            Config.getPreferences().setUserEmail(jsonObject.optString("userEmail"));
            if (jsonObject.optString("userPhone") != null)
                Config.getPreferences().setUserPhone(jsonObject.optString("userPhone"));
            Config.getPreferences().setUserImageURL(jsonObject.optString("userImage"));

            if (jsonObject.optString("userB_Address_Street") != null)
            Config.getPreferences().setUserAddressStreet(jsonObject.optString("userB_Address_Street"));

            if (jsonObject.optString("userB_Address_City") != null)
            Config.getPreferences().setUserAddressCity(jsonObject.optString("userB_Address_City"));

            if (jsonObject.optString("userB_Address_State") != null)
            Config.getPreferences().setUserAddressState(jsonObject.optString("userB_Address_State"));

            // The userB_ address fields are written first so that the non-empty user_ address
            // fields further down can replace them.
            if (jsonObject.optString("userB_Address") != null)
                Config.getPreferences().setUserAddress(jsonObject.optString("userB_Address"));

            if (jsonObject.optString("userB_BirthDate") != null)
            Config.getPreferences().setUserAge(jsonObject.optString("userB_BirthDate"));

            if (jsonObject.optString("userB_Gender") != null)
            Config.getPreferences().setUserGender(jsonObject.optString("userB_Gender"));

            if (jsonObject.optString("userB_ExperienceYears") != null)
            Config.getPreferences().setUserExpirience((jsonObject.optString("userB_ExperienceYears")));

            if (jsonObject.optString("userB_ReceivePaymentMethod") != null)
                Config.getPreferences().setUserPriceBy(jsonObject.optString("userB_ReceivePaymentMethod"));

            if (jsonObject.optString("userB_IsCar") != null)
            Config.getPreferences().setUserHascar(jsonObject.optString("userB_IsCar"));

            if (jsonObject.optString("userB_Text") != null)
            Config.getPreferences().setUserMore(jsonObject.optString("userB_Text"));

            if (jsonObject.optString("userB_Price") != null)
            Config.getPreferences().setUserPrice(jsonObject.optString("userB_Price"));

            if (jsonObject.optString("userFilter_Distance") != null)
                Config.getPreferences().setUserFilterDistance(jsonObject.optString("userFilter_Distance"));

            if (jsonObject.optString("userFilter_AgeHigh") != null)
                Config.getPreferences().setUserFilterAgehigh(jsonObject.optString("userFilter_AgeHigh"));


            if (jsonObject.optString("userFilter_AgeLow") != null)
                Config.getPreferences().setUserFilterAgelow(jsonObject.optString("userFilter_AgeLow"));


            if (jsonObject.optString("userFilter_Price") != null)
                Config.getPreferences().setUserFilterPrice(jsonObject.optString("userFilter_Price"));


            if (jsonObject.optString("userFilter_isRated") != null)
                Config.getPreferences().setUserFilterIsrated(jsonObject.optString("userFilter_isRated"));

            // Only a non-empty user_Address replaces the value stored from userB_Address. For
            // example, userB_Address "A" with user_Address "" leaves "A" stored.
            if (jsonObject.optString("user_Address") != null && !jsonObject.optString("user_Address").equals(""))
                Config.getPreferences().setUserAddress(jsonObject.optString("user_Address"));

            if (jsonObject.optString("user_NumberOfChildren") != null)
                Config.getPreferences().setUserNumChildren(jsonObject.optString("user_NumberOfChildren"));

            if (jsonObject.optString("user_Children_Type1") != null)
                Config.getPreferences().setUserChildrenType1(jsonObject.optString("user_Children_Type1"));

            if (jsonObject.optString("user_Children_Type2") != null)
                Config.getPreferences().setUserChildrenType2(jsonObject.optString("user_Children_Type2"));

            if (jsonObject.optString("user_Children_Type3") != null)
                Config.getPreferences().setUserChildrenType3(jsonObject.optString("user_Children_Type3"));


            // Street, city and state follow the same rule: an empty user_ value keeps the userB_
            // value written above.
            if (jsonObject.optString("user_Address_Street") != null && !jsonObject.optString("user_Address_Street").equals(""))
            {
                Config.getPreferences().setUserAddressStreet(jsonObject.optString("user_Address_Street"));
            }


            if (jsonObject.optString("user_Address_City") != null && !jsonObject.optString("user_Address_City").equals(""))
                Config.getPreferences().setUserAddressCity(jsonObject.optString("user_Address_City"));

            if (jsonObject.optString("user_Address_State") != null && !jsonObject.optString("user_Address_State").equals(""))
                Config.getPreferences().setUserAddressState(jsonObject.optString("user_Address_State"));

        }


        // The same JSONObject is returned in every mode, so callers of modes 1 and 2 read the
        // fields they need from it themselves.
        return jsonObject;
    }
}
