/*
 * Submits a lead to the server's setNewLead_v2 action: the constructor stores five string values,
 * getRequest posts them form-encoded with the saved access token and a fixed importance, and
 * processResult hands back the reply parsed as a JSONObject. No value is validated here, so the
 * server sees exactly what the caller passed.
 */
package web;

import android.util.Log;

import com.selrelix.library.utils.Utils;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import utils.App;

public class setNewLead_v2 extends BaseRequest<JSONObject> {

    private final String url = "setNewLead_v2&" + Utils.getURLTimestamp();

    private final String ResidentialArea;
    private final String CategoryID;
    private final String JobTypeID;
    private final String Name;
    private final String Phone;


    /**
     * All five parameters are strings in positional order, so swapping two arguments compiles and
     * silently sends them under the wrong keys.
     */
    public setNewLead_v2(final String ResidentialArea, final String CategoryID, final String JobTypeID, String Name, String Phone) {

        this.ResidentialArea = ResidentialArea;
        this.CategoryID = CategoryID;
        this.JobTypeID = JobTypeID;
        this.Name = Name;
        this.Phone = Phone;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("accessToken", App.sharedPreferences.getString("accessToken", "")));
        // Server keys differ from field names: ResidentialArea goes out as ResidentialAreaId and
        // CategoryID as CategoryIDList.
        nameValuePairs.add(new BasicNameValuePair("ResidentialAreaId", ResidentialArea));
        nameValuePairs.add(new BasicNameValuePair("CategoryIDList", CategoryID));
        nameValuePairs.add(new BasicNameValuePair("JobTypeID", JobTypeID));
        // Importance is always sent as "1"; callers have no way to change it.
        nameValuePairs.add(new BasicNameValuePair("Importance", "1"));
        nameValuePairs.add(new BasicNameValuePair("Name", Name));
        nameValuePairs.add(new BasicNameValuePair("Phone", Phone));


        requestStr = BaseRequest.BASE_URL + url;

        Log.i("URL !!!", requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
        return httppost;
    }

    @Override
    protected JSONObject processResult(HttpResponse response) throws Exception {

        resultStr = EntityUtils.toString(response.getEntity());

        return new JSONObject(resultStr);
    }
}
