/*
 * A pair of SuperRequest hooks. getRequest builds a form POST carrying what to the getButtonsTxt
 * action, and processResult reads the reply body as one JSON object.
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

/**
 * Asks the server for the texts of the contact buttons.
 */
public class GetButtonsTxt extends BaseRequest<JSONObject> {

    private final String what;
    /**
     * The timestamp is taken when the request object is made, so every send of one instance
     * carries the same value.
     */
    private final String url = "getButtonsTxt&" + Utils.getURLTimestamp();

    public GetButtonsTxt(final String what) {
        this.what = what;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("what", what));
        // requestStr and resultStr are inherited fields, set here so they hold this call's url and
        // reply.
        requestStr = BASE_URL + url;

        Log.i("URL !!!", requestStr);

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
        // A reply that is not a JSON object makes this throw JSONException.
        return new JSONObject(resultStr);
    }
}
