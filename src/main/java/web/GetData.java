/*
 * Same shape as GetButtonsTxt, with the getData action and two form fields. getRequest posts what
 * and param, and processResult parses the reply body as one JSON object.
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
 * Asks the server for one list: "ResidentialArea", "JobTypes", or "CategoriesByResidentialArea"
 * with the area's id as param.
 */
public class GetData extends BaseRequest<JSONObject> {

    private final String what;
    private final String param;
    /**
     * The timestamp is fixed when the object is made, so resending one instance repeats it.
     */
    private final String url = "getData&" + Utils.getURLTimestamp();

    public GetData(final String what, final String param) {
        this.what = what;
        this.param = param;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("what", what));
        // For CategoriesByResidentialArea with area 1, the form body is
        // what=CategoriesByResidentialArea&param=1.
        params.add(new BasicNameValuePair("param", param));
        requestStr = BASE_URL + url;

        Log.i("URL !!!", requestStr);

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity(), Consts.UTF_8);
        // Throws JSONException when the reply is not a JSON object; resultStr keeps the raw text
        // either way.
        return new JSONObject(resultStr);
    }
}
