/*
 * Checks with the server whether an email address is already registered: getRequest builds a
 * form-encoded POST carrying the address, and processResult reads the JSON reply's "response"
 * field into a Boolean. The base class supplies BASE_URL and the requestStr and resultStr fields
 * these methods fill in.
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

public class UserEmailExist extends BaseRequest<Boolean> {

    /**
     * Built once when the instance is created, so the timestamp suffix stays fixed for the life of
     * the object.
     */
    private final String url = "userEmailExist&" + Utils.getURLTimestamp();

    private final String userEmail;


    public UserEmailExist(String userEmail) {

        this.userEmail = userEmail;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {

        List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
        nameValuePairs.add(new BasicNameValuePair("userEmail", userEmail));

        requestStr = BaseRequest.BASE_URL + url;

        Log.i("URL !!!", requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs, Consts.UTF_8));
        return httppost;
    }

    @Override
    protected Boolean processResult(HttpResponse response) throws Exception {

        resultStr = EntityUtils.toString(response.getEntity());

        JSONObject jsonObj = new JSONObject(resultStr);

        // A missing key throws JSONException; only the exact string "true" maps to true, so values
        // such as "True" or "1" give false.
        String flag = jsonObj.getString("response");

        if (flag.equals("true")) {

            return true;
        } else {

            return false;
        }
    }

}
