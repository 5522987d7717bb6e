/*
 * Asks the server to start a password restore for one email address and maps the plain-text reply
 * to a Boolean. The address is posted as the form field userEmail, and no access token is sent, so
 * this works before any sign-in.
 */
package web;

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

public class PasswordRestore extends BaseRequest<Boolean>{

    private final String email;
    private final String url   = "passwordRestore&"+ Utils.getURLTimestamp();

    public PasswordRestore(final String email) {
        this.email = email;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        params.add(new BasicNameValuePair("userEmail", email));
        requestStr = BASE_URL + url;

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        return httppost;
    }

    @Override
    protected Boolean processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        // The comparison ignores case, so "ok" and "OK" both give true, and "not exists" gives
        // false just as "Not Exists" does.
        if (resultStr.equalsIgnoreCase("OK")) {
            return true;
        }
        else if(resultStr.equalsIgnoreCase("Not Exists"))
        {
            return false;
        }

        // Any other reply, including an empty body, ends in an Exception that carries no message.
        throw new Exception();

    }
}
