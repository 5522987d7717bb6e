/*
 * Signs in with an email and password and, on success, stores the access token and user type that
 * other requests read from App.sharedPreferences. The reply is a JSON object whose response field
 * holds either the new token or an error text. processResult returns false for wrong credentials,
 * returns true once the token is stored, and throws in every other case.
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

public class SignIn extends BaseRequest<Boolean>{

    private final String email;
    private final String password;
    private final String url   = "signinByEmail&"+ Utils.getURLTimestamp();

    public SignIn(final String email, final String password) {
        this.email = email;
        this.password = password;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userEmail", email));
        params.add(new BasicNameValuePair("userPassword", password));
        requestStr = BASE_URL + url;

        Log.i("URL !!!",requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        return httppost;
    }

    @Override
    protected Boolean processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        JSONObject json = new JSONObject(resultStr);
        String newToken = json.getString("response");

        // This exact text means the credentials were wrong, and false is returned without changing
        // any stored value.
        if (newToken.equals("userEmail or password incorrect"))
        {
            return false;
        }
        else
        {
            // userType is read before the token is checked, so a reply that lacks it throws
            // JSONException here.
            String userType = json.getString("userType");

            // A token is accepted only if it has 21 to 49 characters. A 32-character token is
            // stored, while a 20-character reply is thrown as the exception message.
            if (newToken.length() > 20 && newToken.length() < 50 && !newToken.equalsIgnoreCase("signature not valid"))
            {
                // Each putString is committed separately and synchronously, so the token is on
                // disk before the user type is written.
                App.sharedPreferences.edit().putString("accessToken",newToken).commit();
                App.sharedPreferences.edit().putString("TypeUser",userType).commit();
            }
            else
            {
                throw new Exception(newToken);
            }
        }

        return true;

    }
}
