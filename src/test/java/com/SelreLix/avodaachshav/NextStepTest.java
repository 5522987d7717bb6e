/*
 * Covers AnotherStepActivity, which loads its button texts from the server and, on a tap, posts a
 * contact built from App's static area name, name and phone. The @Before fills those fields as the
 * details form would hand them over. openWithTexts waits until the buttons are enabled, which
 * marks the texts as loaded. A successful post shows a sent dialog whose positive button opens
 * ThankActivity and finishes the screen. A failed post toasts the server's message and leaves
 * every button enabled.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import support.TestServer;
import utils.App;
import web.BaseRequest;

/** The next-step screen asks the server to call back. */
@RunWith(RobolectricTestRunner.class)
public class NextStepTest extends AppTestBase {

    @Before
    public void handedOverFromTheForm() {
        App.residentialAreaName = "צפון";
        App.Name = "Dana Levi";
        App.Phone = "0501234567";
    }

    private static AnotherStepActivity openWithTexts() {
        AnotherStepActivity a = Robolectric.buildActivity(AnotherStepActivity.class).setup().get();
        TextView callNow = a.findViewById(R.id.call_now_txt);
        // call_back_txt becoming enabled signals that the server texts have arrived; the texts are
        // checked only after that.
        TestServer.waitFor(() -> a.findViewById(R.id.call_back_txt).isEnabled());
        assertEquals("התקשרו אליי עכשיו", callNow.getText().toString());
        assertTrue(callNow.isEnabled());
        assertEquals("חזרו אליי מחר", ((TextView) a.findViewById(R.id.call_back_txt)).getText().toString());
        return a;
    }

    @Test
    public void aTapSendsTheContactThenThankYouOpens() {
        AnotherStepActivity a = openWithTexts();

        click(a, R.id.call_back_txt);
        // The wait skips the ProgressDialog shown while sending and stops at the next dialog, the
        // sent message.
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
        // The contact's Subject is the tapped button's text, so the server records call_back_txt's
        // text.
        Map<String, String> contact = server.contacts().get(0);
        assertEquals("חזרו אליי מחר", contact.get("Subject"));
        assertEquals("צפון", contact.get("Area"));
        assertEquals("Dana Levi", contact.get("Name"));
        assertEquals("0501234567", contact.get("Phone"));

        AlertDialog sent = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.the_msg_sent), ((TextView) sent.findViewById(android.R.id.message)).getText().toString());
        sent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals(ThankActivity.class.getName(), nextStarted(a));
        // The queue is empty after one take, so the positive button started ThankActivity exactly
        // once.
        assertNull("thank-you opens once", org.robolectric.Shadows.shadowOf(a).getNextStartedActivity());
        assertTrue(a.isFinishing());
    }

    @Test
    public void anyOtherReplyIsShownAsToast() {
        // An empty name makes the server reject the contact with a missing-field message naming
        // Name, which the screen toasts unchanged.
        App.Name = "";
        AnotherStepActivity a = openWithTexts();
        click(a, R.id.call_now_txt);
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("חסר שדה חובה: Name", ShadowToast.getTextOfLatestToast());
        AlertDialog progressOnly = ShadowAlertDialog.getLatestAlertDialog();
        // Only a progress dialog, if any, may be the latest dialog; no sent dialog appeared.
        assertTrue(progressOnly == null || progressOnly instanceof ProgressDialog);
        assertTrue(server.contacts().isEmpty());
        assertFalse(a.isFinishing());
        assertTrue("the user can try again", a.findViewById(R.id.call_now_txt).isEnabled()
                && a.findViewById(R.id.call_back_txt).isEnabled() && a.findViewById(R.id.go_txt).isEnabled());
    }

    @Test
    public void aButtonsReplyWithoutButtonsGivesAToast() {
        // Appending to the static BASE_URL redirects the texts request; that reply carries no
        // button texts, so the screen toasts and keeps call_now_txt disabled.
        BaseRequest.BASE_URL += "authenticate&x="; // the stand-in answers {"response":"ok"}
        AnotherStepActivity a = Robolectric.buildActivity(AnotherStepActivity.class).setup().get();
        TestServer.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("error", ShadowToast.getTextOfLatestToast());
        assertFalse(a.findViewById(R.id.call_now_txt).isEnabled());
    }

    @Test
    public void thirdButtonGoesBackToJobSearch() {
        AnotherStepActivity a = openWithTexts();
        click(a, R.id.go_txt);
        // go_txt returns to JobMainActivity without posting anything.
        assertEquals(JobMainActivity.class.getName(), nextStarted(a));
        assertTrue(a.isFinishing());
        assertTrue(server.contacts().isEmpty());
    }
}
