/*
 * Posts the stored access token to the server's authenticate action on a background thread.
 * doInBackground keeps a 301 reply's Location in movedTo, otherwise returns the body, or null on
 * any exception. onPostExecute then reads movedTo to choose which callback runs. As AsyncTask
 * requires, one instance runs only once.
 */
package web;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;

import org.apache.http.Consts;
import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

import java.util.ArrayList;

import utils.App;
import utils.OnTaskComplete;

/**
 * Authenticates the stored access token with the server in the background, then calls back on
 * the main thread: on301Error with the new location when the server has moved, otherwise
 * onTaskComplete with the reply (null when the server could not be reached).
 */
public class Authenticate extends AsyncTask<Void, Void, String> {

    private final OnTaskComplete onTaskComplete;
    /**
     * Stays null unless the server answered 301; set to "" when that reply has no Location header.
     */
    private String movedTo;

    public Authenticate(final Context context, final OnTaskComplete onTaskComplete) {
        this.onTaskComplete = onTaskComplete;
    }

    @Override
    protected String doInBackground(Void... voids) {
        DefaultHttpClient client = WebExecutor.getThreadSafeClient();
        try {
            ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
            // An absent token is sent as an empty value.
            params.add(new BasicNameValuePair("accessToken", App.sharedPreferences.getString("accessToken", "")));
            // The query becomes action=authenticate&timestamp=<ms>, since BASE_URL ends in
            // action=.
            String requestStr = BaseRequest.BASE_URL + "authenticate&" + Utils.getURLTimestamp();

            Log.i("URL !!!", requestStr);

            HttpPost httppost = new HttpPost(requestStr);
            httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));
            HttpResponse response = client.execute(httppost);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_MOVED_PERMANENTLY) {
                Header location = response.getFirstHeader("Location");
                movedTo = location == null ? "" : location.getValue();
                // The unread body is drained so the connection is released before the early
                // return.
                EntityUtils.consumeQuietly(response.getEntity());
                return null;
            }
            return EntityUtils.toString(response.getEntity(), Consts.UTF_8);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            // Runs on every path, including the early return and after exceptions.
            client.getConnectionManager().shutdown();
        }
    }

    @Override
    protected void onPostExecute(String result) {
        // Checked first, so a 301 never reaches onTaskComplete even though result is null then.
        if (movedTo != null) {
            onTaskComplete.on301Error(movedTo);
        } else {
            onTaskComplete.onTaskComplete(result);
        }
    }
}
