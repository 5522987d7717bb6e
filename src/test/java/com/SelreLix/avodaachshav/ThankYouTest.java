/*
 * Checks the share buttons of ThankActivity and its link back to job search by clicking each one
 * and reading the next intent the screen started. Every share text is the shareMsg string followed
 * by the share link, so the assertions rebuild it from resources. A second test shows that the
 * back key leaves the screen open.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static com.SelreLix.avodaachshav.AppTestBase.click;
import static com.SelreLix.avodaachshav.AppTestBase.idle;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.view.KeyEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The thank-you screen shares the app and leads back to job search. */
@RunWith(RobolectricTestRunner.class)
public class ThankYouTest {

    @Test
    public void sharesAndGoesBackToJobSearch() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.INTERNET);
        ThankActivity a = Robolectric.buildActivity(ThankActivity.class).setup().get();
        String text = a.getString(R.string.shareMsg);

        click(a, R.id.btn1);
        // The first button hands sharing to the Facebook SDK's activity.
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).getNextStartedActivity().getComponent().getClassName());

        click(a, R.id.btn2);
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        // The SMS body appends the link directly to the text, while WhatsApp and email below put a
        // space between them.
        assertEquals(text + "http://jobs-portal.example/Share", sms.getStringExtra("sms_body"));

        click(a, R.id.btn3);
        Intent whatsApp = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, whatsApp.getAction());
        // Setting the WhatsApp package sends the intent straight to that app instead of offering a
        // choice.
        assertEquals("com.whatsapp", whatsApp.getPackage());
        assertEquals(text + " http://jobs-portal.example/Share", whatsApp.getStringExtra(Intent.EXTRA_TEXT));

        click(a, R.id.btn4);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The email intent travels wrapped inside the chooser, under EXTRA_INTENT.
        Intent email = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("message/rfc822", email.getType());
        assertEquals(a.getString(R.string.app_name), email.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(text + " http://jobs-portal.example/Share", email.getStringExtra(Intent.EXTRA_TEXT));

        click(a, R.id.relativein);
        Intent back = shadowOf(a).getNextStartedActivity();
        assertEquals(JobMainActivity.class.getName(), back.getComponent().getClassName());
        // CLEAR_TOP returns to an existing job search screen instead of stacking a new one on top
        // of it.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void backKeyDoesNothing() {
        ThankActivity a = Robolectric.buildActivity(ThankActivity.class).setup().get();
        // Both down and up are sent, as a real key press does, and the looper is idled so that any
        // posted finish would already have run.
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(a.isFinishing());
    }
}
