/*
 * Registers a new account through a multipart POST that carries the user's details, device
 * information and an optional profile image. It then stores the returned access token and user
 * type the same way sign-in does. The signature sent with the request is the MD5 hex digest of sk
 * followed by the email, computed once in the constructor. userType is taken from the stored
 * TypeUser preference, so that value must be stored before getRequest runs.
 */
package web;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.Utils;

import org.apache.commons.codec.digest.DigestUtils;
import org.apache.http.Consts;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.util.EntityUtils;

import java.io.File;

import org.json.JSONObject;

import utils.App;

public class SignUpByEmail extends BaseRequest<Boolean> {

    private final String url   = "signupByEmail&"+ Utils.getURLTimestamp();
    private final String userFullName;
    private final String userPhone;
    private final String userEmail;
    private final String userPassword;
    private final String signature;
    private String imageFilePath;

    /**
     * This form sends userPassword exactly as given and has no image.
     */
    public SignUpByEmail(String sk, final String userFullName, final String userPhone, final String userEmail, final String userPassword) {
        this.userFullName = userFullName;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
        this.userPassword = userPassword;
        // md5Hex always yields 32 lowercase hexadecimal characters, whatever the length of sk and
        // the email.
        this.signature = DigestUtils.md5Hex(sk+userEmail);
    }

    /**
     * This form also takes an image path, and it sends the MD5 hex digest of sk followed by the
     * password in place of the password itself.
     */
    public SignUpByEmail(String sk, final String userFullName, final String userPhone, final String userEmail, final String userPassword, final String imageFile) {
        this.userFullName = userFullName;
        this.userPhone = userPhone;
        this.userEmail = userEmail;
        this.imageFilePath = imageFile;
        this.userPassword = DigestUtils.md5Hex(sk+userPassword);
        this.signature = DigestUtils.md5Hex(sk+userEmail);
    }

    @Override
    protected HttpRequestBase getRequest() throws Exception {

        MultipartEntity multipartEntity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE );


        // For File parameter
        if (imageFilePath != null) {
            // FileBody reads the file only when the entity is written, so the file must not be
            // deleted before the request is sent.
            FileBody fileBody = new FileBody(new File(imageFilePath));
            multipartEntity.addPart("ImageFile", fileBody);
        }

        multipartEntity.addPart("signature", new StringBody(signature));
        multipartEntity.addPart("clientResolutionWidth", new StringBody(Config.getScreenDimens().getWidth()+""));
        multipartEntity.addPart("clientResolutionHeight", new StringBody(Config.getScreenDimens().getHeight()+""));
        multipartEntity.addPart("operatingSystem", new StringBody(AndroidUtils.getOperatingSystem()));
        multipartEntity.addPart("deviceTypeName", new StringBody(AndroidUtils.getDeviceTypeName()));
        multipartEntity.addPart("DeviceID", new StringBody(AndroidUtils.getDeviceId()));
        // The device token is read from preferences when the request is built, so it must be
        // stored before getRequest runs.
        multipartEntity.addPart("DeviceToken", new StringBody(Config.getPreferences().getGCMDeviceToken()));
        multipartEntity.addPart("userFullName", new StringBody(userFullName,Consts.UTF_8));
        multipartEntity.addPart("userPhone", new StringBody(userPhone));
        multipartEntity.addPart("userEmail", new StringBody(userEmail));
        // An empty string is sent when no TypeUser value has been stored yet.
        multipartEntity.addPart("userType", new StringBody(App.sharedPreferences.getString("TypeUser","")));
        multipartEntity.addPart("userPassword", new StringBody(userPassword));


        requestStr = BASE_URL + url;

        HttpPost httppost = new HttpPost(requestStr);
        httppost.setEntity(multipartEntity);

        return httppost;
    }

    @Override
    protected Boolean processResult(final HttpResponse response) throws Exception {

        // The image file is deleted as soon as a response arrives, before the body is checked, so
        // it is gone even when the signup fails.
        if (imageFilePath != null) {
            File f = new File(imageFilePath);
            f.delete();
        }

        resultStr = EntityUtils.toString(response.getEntity());

        // A reply longer than 100 characters is treated as an error, and its full text is thrown
        // as the exception message.
        if (resultStr.length() > 100) {
            throw new Exception(resultStr);
        }
        // The reply is parsed once for each field, and getString throws if either key is missing.
        String newToken = new JSONObject(resultStr).getString("accessToken");
        String userType = new JSONObject(resultStr).getString("userType");

        // The same length window as in sign-in applies: a token must have 21 to 49 characters to
        // be stored.
        if (newToken.length() > 20 && newToken.length() < 50 && !newToken.equalsIgnoreCase("signature not valid"))
        {
            App.sharedPreferences.edit().putString("accessToken",newToken).commit();
            App.sharedPreferences.edit().putString("TypeUser",userType).commit();
        }
        else
        {
            throw new Exception(newToken);
        }

        return true;
    }
}
