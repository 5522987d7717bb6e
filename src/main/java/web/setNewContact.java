/*
 * Sends a new contact record to the server: the constructor captures subject, area, name and
 * phone, getRequest posts them form-encoded together with the stored access token, and
 * processResult returns the reply body parsed as a JSONObject without inspecting it.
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

public class setNewContact extends BaseRequest<JSONObject> {

    /**
     * Fixed when the object is built, so each call to getRequest on the same instance reuses the
     * same suffix.
     */
    private final String url = "setNewContact&" + Utils.getURLTimestamp();

    private final String Subject;
    private final String Area;
    private final String Name;
    private final String Phone;


    public setNewContact(String subject, String area, String name, String phone) {
        super();
        Subject = subject;
        Area = area;
        Name = name;
        Phone = phone;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        // If no token has been stored, the default makes this send an empty accessToken rather
        // than fail locally.
        nameValuePairs.add(new BasicNameValuePair("accessToken", App.sharedPreferences.getString("accessToken", "")));
        nameValuePairs.add(new BasicNameValuePair("Subject", Subject));
        nameValuePairs.add(new BasicNameValuePair("Area", Area));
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

        // A body that is not a JSON object makes the constructor below throw JSONException, which
        // propagates out of processResult.
        resultStr = EntityUtils.toString(response.getEntity());

        return new JSONObject(resultStr);
    }
}
