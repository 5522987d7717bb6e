/*
 * Drives request classes from web/ through WebExecutor.executeSync against a stub server. The
 * server is started fresh before every test and stopped after, so recorded leads, users and
 * actions never carry over between tests. Each test builds a request, runs it on the calling
 * thread, checks the parsed reply, then reads back what the server recorded. Some requests read
 * the access token and user type from App.sharedPreferences, so tests put those values there
 * first. Sign-up writes a new token back there.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;
import support.TestServer;
import utils.App;
import web.GetUserDetails;
import web.SetData;
import web.SetNewLead;
import web.SignUpByEmail;
import web.UserEmailExist;
import web.setNewLead_v2;

/** The other server calls of web/, run through the library's WebExecutor. */
@RunWith(RobolectricTestRunner.class)
public class RequestsTest {

    /**
     * Recreated for every test by setUp; tests read its recorded leads, users, setData actions and
     * stored files.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Returns the request's result untyped; each caller casts it to the JSONObject or Boolean that
     * request yields.
     */
    private static Object run(SuperRequest<?> request) throws Exception {
        return WebExecutor.executeSync(request);
    }

    @Test
    public void setNewLeadSendsTheLead() throws Exception {
        // The stored token is what the request sends as accessToken, checked below as the first
        // joined field.
        App.sharedPreferences.edit().putString("accessToken", "tok").commit();
        JSONObject reply = (JSONObject) run(new SetNewLead("2", "7", "3", "5", "דנה לוי", "0501234567"));
        assertEquals("ok", reply.getString("response"));
        Map<String, String> lead = server.leads().get(0);
        assertEquals("setNewLead", lead.get("action"));
        // Joining the fields with a bar checks all seven in one assertion, including a Hebrew name
        // that must arrive unchanged.
        assertEquals("tok|2|7|3|5|דנה לוי|0501234567", String.join("|", lead.get("accessToken"), lead.get("ResidentialAreaId"),
                lead.get("CategoryID"), lead.get("JobTypeID"), lead.get("Importance"), lead.get("Name"), lead.get("Phone")));
    }

    @Test
    public void setNewLeadV2SendsCategoryListAndImportanceOne() throws Exception {
        // This request takes no importance argument and no token is stored here, yet the server
        // still records Importance as 1.
        JSONObject reply = (JSONObject) run(new setNewLead_v2("2", "7,8", "3", "Dana Levi", "0501234567"));
        assertEquals("ok", reply.getString("response"));
        Map<String, String> lead = server.leads().get(0);
        assertEquals("setNewLead_v2", lead.get("action"));
        assertEquals("2|7,8|3|1|Dana Levi|0501234567", String.join("|", lead.get("ResidentialAreaId"), lead.get("CategoryIDList"),
                lead.get("JobTypeID"), lead.get("Importance"), lead.get("Name"), lead.get("Phone")));
    }

    @Test
    public void setDataSendsTheParamValuesOfEachActionType() throws Exception {
        // Signing up first gives the server a user, and every setData action below is expected to
        // be recorded under IDUser 1.
        run(new SignUpByEmail(App.SECRET_KEY, "Dana Levi", "0501234567", "dana@example.com", "secret1"));
        run(new SetData(SetData.ACTION_TYPE.setAbuseReport, "a", "b", "c"));
        run(new SetData(SetData.ACTION_TYPE.setRating, "a", "b", "c"));
        run(new SetData(SetData.ACTION_TYPE.setPaymentMethods, "a", "b", "c"));
        List<Map<String, String>> got = server.setDataActions();
        assertEquals(3, got.size());
        // Each action type sends only as many values as it uses: abuse report one, rating two,
        // payment methods all three; the unused ones arrive as null.
        String[] expected = {"setAbuseReport a null null", "setRating a b null", "setPaymentMethods a b c"};
        for (int i = 0; i < 3; i++) {
            Map<String, String> m = got.get(i);
            assertEquals(expected[i], m.get("actionType") + " " + m.get("ParamValue") + " " + m.get("ParamValue2") + " " + m.get("ParamValue3"));
            assertEquals("1", m.get("IDUser"));
        }
    }

    @Test
    public void userEmailExistAnswersWhetherTheAddressIsTaken() throws Exception {
        // Creates the user and then clears the stored token, so the existence check does not
        // depend on being signed in.
        SignInTest.signUp("Dana Levi", "dana@example.com", "secret1");
        assertTrue((Boolean) run(new UserEmailExist("dana@example.com")));
        assertFalse((Boolean) run(new UserEmailExist("noone@example.com")));
    }

    @Test
    public void signUpByEmailWithAndWithoutImage() throws Exception {
        // The stored user type is sent as userType, checked against the first recorded user below.
        App.sharedPreferences.edit().putString("TypeUser", App.SEARCH_BABYSITTER).commit();
        assertTrue((Boolean) run(new SignUpByEmail(App.SECRET_KEY, "דנה לוי", "0501234567", "dana@example.com", "secret1")));
        String firstToken = App.sharedPreferences.getString("accessToken", "");
        // A successful sign-up stores the token from the reply, and the server's tokens are 32
        // characters long.
        assertEquals(32, firstToken.length());

        File image = File.createTempFile("face", ".jpg");
        byte[] bytes = {(byte) 0xFF, (byte) 0xD8, 1, 2, 3};
        Files.write(image.toPath(), bytes);
        assertTrue((Boolean) run(new SignUpByEmail(App.SECRET_KEY, "Noa Cohen", "0521234567", "noa@example.com", "secret2", image.getPath())));
        // The request deletes the image file after sending it, and the second sign-up replaces the
        // first stored token.
        assertFalse(image.exists());
        assertFalse(firstToken.equals(App.sharedPreferences.getString("accessToken", "")));

        List<Map<String, String>> users = server.users();
        assertEquals("דנה לוי", users.get(0).get("userFullName"));
        assertEquals("secret1", users.get(0).get("userPassword"));
        assertEquals(App.SEARCH_BABYSITTER, users.get(0).get("userType"));
        // Without an image the user's image field is an empty string; with one, the server keeps
        // the sent bytes unchanged under the recorded name.
        assertEquals("", users.get(0).get("userImage"));
        assertEquals("noa@example.com", users.get(1).get("userEmail"));
        assertArrayEquals(bytes, server.file(users.get(1).get("userImage")));
    }

    @Test
    public void getUserDetailsOfAnotherUserLeavesOwnDetails() throws Exception {
        run(new SignUpByEmail(App.SECRET_KEY, "Noa Cohen", "0521234567", "noa@example.com", "secret2"));
        run(new SignUpByEmail(App.SECRET_KEY, "Dana Levi", "0501234567", "dana@example.com", "secret1"));
        // Loads own details, those of the second user with ID 2, into Config's preferences before
        // the other user's are fetched.
        run(new GetUserDetails());
        JSONObject other = (JSONObject) run(new GetUserDetails("1"));
        assertEquals("Noa Cohen", other.getString("userFullName"));
        // Fetching another user's details returns them but leaves the stored own email and ID
        // untouched.
        assertEquals("dana@example.com", Config.getPreferences().getUserEmail());
        assertEquals(2, Config.getPreferences().getUserID());
    }
}
