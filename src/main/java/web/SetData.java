/*
 * Sends one of several named actions to the server's setData endpoint and returns the JSON reply.
 * The caller picks an action from ACTION_TYPE and passes up to three string values. getRequest
 * posts the access token, the action name and as many ParamValue fields as that action uses.
 * Values that a constructor receives but the chosen action does not use are never sent.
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

public class SetData extends BaseRequest<JSONObject>{

    private String paramValue;
    private final String actionType;
    private final String url   = "setData&"+ Utils.getURLTimestamp();
    String paramValue2;
    private String paramValue3;

    /**
     * The string value of each constant, not the constant's name, is what goes out as actionType
     * and what getRequest compares against.
     */
    public interface ACTION_TYPE{
        String setClosedOpenDate = "setClosedOpenDate";
        String setAbuseReport = "setAbuseReport";
        String removeConversation = "removeConversation";
        String setWorkCancelByBabysitter = "setWorkCancelByBabysitter";
        String setWorkCancelByParent = "setWorkCancelByParent";
        String setWorkSelecteBabySitter = "setWorkSelectBabySitter";
        String setRating = "setRating";
        String setNewTask = "setNewTask";
        String setTaskStatus = "setTaskStatus";
        String setTaskDelete = "setTaskDelete";
        String setNewMessage = "setNewMessage";
        String setChosenBabysitter = "setChosenBabysitter";
        String SetJobOfferStatus = "SetWorkOfferStatus";
        String setStartWorkStatus = "setStartWorkStatus";
        String setPaymentMethods = "setPaymentMethods";
    }

    /**
     * In the one-value form, paramValue2 and paramValue3 stay null.
     */
    public SetData(final String actionType, final String paramValue) {
        this.paramValue = paramValue;
        this.actionType = actionType;
    }

    public SetData(final String actionType, final String paramValue, final String paramValue2) {
        this.paramValue = paramValue;
        this.actionType = actionType;
        this.paramValue2 = paramValue2;
    }

    /**
     * The three-value form is needed for setTaskStatus and setPaymentMethods, the only actions
     * that post ParamValue3.
     */
    public SetData(final String actionType, final String paramValue, final String paramValue2, final String paramValue3) {
        this.paramValue = paramValue;
        this.actionType = actionType;
        this.paramValue2 = paramValue2;
        this.paramValue3 = paramValue3;
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();

        String accessToken = App.sharedPreferences.getString("accessToken","");

        params.add(new BasicNameValuePair("accessToken", accessToken));
        params.add(new BasicNameValuePair("actionType", actionType));
        // the number of ParamValue fields sent depends on the action type
        if (actionType.equals(ACTION_TYPE.setClosedOpenDate) || actionType.equals(ACTION_TYPE.setAbuseReport)
                || actionType.equals(ACTION_TYPE.removeConversation) || actionType.equals(ACTION_TYPE.setWorkCancelByBabysitter)
                || actionType.equals(ACTION_TYPE.setWorkCancelByParent))
        {
            // Five actions send only ParamValue. For example, setAbuseReport built with ("7", "x")
            // posts ParamValue=7 and drops "x".
            params.add(new BasicNameValuePair("ParamValue", paramValue));
        }
        else if (actionType.equals(ACTION_TYPE.setWorkSelecteBabySitter) || actionType.equals(ACTION_TYPE.setRating)
                || actionType.equals(ACTION_TYPE.SetJobOfferStatus)  || actionType.equals(ACTION_TYPE.setChosenBabysitter)
                || actionType.equals(ACTION_TYPE.setNewMessage)  || actionType.equals(ACTION_TYPE.setStartWorkStatus) || actionType.equals(ACTION_TYPE.setTaskDelete)
                || actionType.equals(ACTION_TYPE.setNewTask)) {
            // These eight actions send two values, so they should be built with at least the
            // two-value constructor. Otherwise paramValue2 is still null here.
            params.add(new BasicNameValuePair("ParamValue", paramValue));
            params.add(new BasicNameValuePair("ParamValue2", paramValue2));
        }
        else if (actionType.equals(ACTION_TYPE.setTaskStatus) || actionType.equals(ACTION_TYPE.setPaymentMethods))
        {

            // All three values go out only for these two actions.
            params.add(new BasicNameValuePair("ParamValue", paramValue));
            params.add(new BasicNameValuePair("ParamValue2", paramValue2));
            params.add(new BasicNameValuePair("ParamValue3", paramValue3));

        }

        // An actionType that matches none of the groups is still posted, carrying only accessToken
        // and actionType.
        requestStr = BASE_URL + url;

        Log.i("URL !!!",requestStr.toString());

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(new UrlEncodedFormEntity(params, Consts.UTF_8));

        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        // The whole body must be a single JSON object, or the JSONObject constructor throws and
        // the exception propagates.
        return new JSONObject(resultStr);
    }
}
