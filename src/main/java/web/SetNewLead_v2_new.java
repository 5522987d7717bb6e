/*
 * Posts a new lead to the SetNewLead_v2_new endpoint as a multipart form, which allows a file to
 * be attached, and returns the JSON reply. Text fields come from the constructor, and the access
 * token is read from App.sharedPreferences when getRequest runs. The file is optional: passing
 * null sends the text parts only.
 */
package web;

import com.selrelix.library.utils.Utils;

import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import utils.App;

public class SetNewLead_v2_new extends BaseRequest<JSONObject> {

    private final String ResidentialArea;
    private final String CategoryID;
    private final String JobTypeID;
    private final String Name;
    private final String Phone;

    private final String url   = "SetNewLead_v2_new&"+ Utils.getURLTimestamp();

    private File file;

    public SetNewLead_v2_new(final String ResidentialArea, final String CategoryID, final String JobTypeID, final String Name, final String Phone, File file) {
        this.ResidentialArea = ResidentialArea;
        this.CategoryID = CategoryID;
        this.JobTypeID = JobTypeID;
        this.Name = Name;
        this.Phone = Phone;
        this.file = file;
    }



    @Override
    protected HttpRequestBase getRequest() throws Exception {

        DefaultHttpClient httpclient = new DefaultHttpClient();
        requestStr = BASE_URL + url;

        HttpPost httppost = new HttpPost(requestStr);

        try
        {

            // BROWSER_COMPATIBLE mode writes part headers in the simpler form that ordinary web
            // form uploads use.
            MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );
            String accessToken = App.sharedPreferences.getString("accessToken","");
            multipartEntity.addPart("accessToken", new StringBody(accessToken));
            multipartEntity.addPart("ResidentialAreaId", new StringBody(ResidentialArea));
            // The CategoryID value is posted under the field name CategoryIDList.
            multipartEntity.addPart("CategoryIDList", new StringBody(CategoryID));
            multipartEntity.addPart("JobTypeID", new StringBody(JobTypeID));
            // Importance is not a constructor argument and is always sent as "1".
            multipartEntity.addPart("Importance", new StringBody("1"));
            // Only the name part is given an explicit UTF-8 charset.
            multipartEntity.addPart("Name", new StringBody(Name,Consts.UTF_8));
            multipartEntity.addPart("Phone", new StringBody(Phone));

            if (file!= null)
            {
                // FileBody reads the file when the entity is written, so the file must still exist
                // when the request is actually sent.
                FileBody fileBody = new FileBody(file);
                multipartEntity.addPart("File", fileBody);
            }

            httppost.setEntity(multipartEntity );

        } catch (IOException e)
        {
            // If creating a part throws IOException, the stack trace is printed and the POST is
            // still returned, without an entity.
            e.printStackTrace();
        }


        return httppost;
    }

    @Override
    protected JSONObject processResult(final HttpResponse response) throws Exception {
        resultStr = EntityUtils.toString(response.getEntity());

        // The reply must be a single JSON object, or the JSONObject constructor throws.
        return new JSONObject(resultStr);
    }
}
