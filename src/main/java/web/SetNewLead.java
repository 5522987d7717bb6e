/*
 * Posts a new lead to the server's setNewLead endpoint as form fields and returns the JSON reply.
 * All six values are fixed at construction and sent exactly as given. The access token is read
 * from App.sharedPreferences at the moment getRequest runs, not when the object is built, and an
 * empty token is sent if none has been stored.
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

import org.json.JSONObject;

import utils.App;

public class SetNewLead extends BaseRequest<JSONObject> {

    private final String ResidentialArea;
    private final String CategoryID;
    private final String JobTypeID;
    private final String Importance;
    private final String Name;
    private final String Phone;

    /**
     * The timestamp suffix is computed when the instance is created, so reusing one instance
     * reuses the same URL.
     */
    private final String url   = "setNewLead&"+ Utils.getURLTimestamp();

    public SetNewLead(final String ResidentialArea,final String CategoryID,final String JobTypeID,final String Importance,final String Name, final String Phone) {
        this.ResidentialArea = ResidentialArea;
        this.CategoryID = CategoryID;
        this.JobTypeID = JobTypeID;
        this.Importance = Importance;
        this.Name = Name;
        this.Phone = Phone;
    }



    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String accessToken = App.sharedPreferences.getString("accessToken","");

        params.add(new BasicNameValuePair("accessToken", accessToken));
        // The ResidentialArea value is posted under the field name ResidentialAreaId.
        params.add(new BasicNameValuePair("ResidentialAreaId", ResidentialArea));
        params.add(new BasicNameValuePair("CategoryID", CategoryID));
        params.add(new BasicNameValuePair("JobTypeID", JobTypeID));
        params.add(new BasicNameValuePair("Importance", Importance));
        params.add(new BasicNameValuePair("Name", Name));
        params.add(new BasicNameValuePair("Phone", Phone));

        requestStr = BASE_URL + url;

        Log.i("URL !!!",requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        // Encoding the form as UTF-8 keeps non-ASCII text in Name and the other fields intact.
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        // The reply must be one JSON object, otherwise the JSONObject constructor throws.
        return new JSONObject(resultStr);
    }
}
