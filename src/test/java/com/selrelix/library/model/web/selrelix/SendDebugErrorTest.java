/*
 * Checks SendDebugError by calling getRequest and processResult directly, without WebExecutor. The
 * built POST is redirected to a LocalServer, keeping its path and query, and the decoded form is
 * searched for the crash details and the device state. A second test feeds fixed replies to
 * processResult to see which ones count as received.
 */
package com.selrelix.library.model.web.selrelix;

import static org.junit.Assert.*;

import com.selrelix.library.LocalServer;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;

import org.apache.http.HttpVersion;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.URI;
import java.net.URLDecoder;

/** The report's host is a fixed placeholder, so the request a crash builds goes to a local server instead. */
@RunWith(RobolectricTestRunner.class)
public class SendDebugErrorTest {

    @Test
    public void crashReportPostsTheCrashAndTheDeviceState() throws Exception {
        // This address must appear in the report as USER_EMAIL.
        Config.getPreferences().setUserEmail("dana@example.com");
        SendDebugError report = new SendDebugError(new RuntimeException("wrapper", new IllegalStateException("no token")));
        HttpPost post = (HttpPost) report.getRequest();
        URI placeholder = post.getURI();

        LocalServer server = new LocalServer().route("/Debugger/", body -> "OK".getBytes());
        try {
            // Only the host and port change, so the report's own path and query reach the local
            // /Debugger/ route.
            post.setURI(URI.create(server.url(placeholder.getPath() + "?" + placeholder.getQuery())));
            assertTrue(report.processResult(WebExecutor.getThreadSafeClient().execute(post)));
            // The recorded request is decoded from URL form encoding before it is searched.
            String form = URLDecoder.decode(server.received.get(0), "UTF-8");
            // The subject names the innermost cause ("IllegalStateException: no token"), not the
            // outer wrapper.
            assertTrue(form.contains("Name=com.SelreLix.avodaachshav&Subject=" + AndroidUtils.getAppName() + " - "
                    + AndroidUtils.getAppVersionName() + " - IllegalStateException: no token&Text="));
            assertTrue(form.contains("Dimentions:<br/>" + Config.getScreenDimens().toStr()));
            assertTrue(form.contains("USER_EMAIL=dana@example.com"));
            // The text lists the cause chain from innermost to outermost, with each entry joined
            // by a <br/>.
            assertTrue(form.contains("Exception:<br/><br/>IllegalStateException: no token<br/>RuntimeException: wrapper"));
            // The stack trace includes this method's frame, because the exception was created
            // here.
            assertTrue(form.contains("at " + getClass().getName() + ".crashReportPostsTheCrashAndTheDeviceState"));
        } finally {
            server.stop();
        }
    }

    @Test
    public void onlyAnExactOkReplyCountsAsReceived() throws Exception {
        SendDebugError report = new SendDebugError(new Error("x"));
        for (String reply : new String[] {"ok", "OK\n", "ERROR"}) {
            BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, 200, "OK");
            response.setEntity(new StringEntity(reply));
            // Of the three replies, only "ok" is accepted; with the first test's "OK" also
            // accepted, case does not matter, but the trailing line end in "OK\n" does. The reply
            // text is the assertion message, so a failure names its case.
            assertEquals(reply, reply.equals("ok"), report.processResult(response));
        }
    }
}
