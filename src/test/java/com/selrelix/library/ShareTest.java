/*
 * Tests the share flow. OpenShareActivity is started from a bare screen with an app name, an image
 * URL served by a local server, a title and a link. The sheet activity it launches is then built
 * and its target buttons clicked. Each click's outgoing intent is taken with Lib.next() and
 * checked for its action, package, text and the downloaded image.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.selrelix.library.controller.OpenShareActivity;
import com.selrelix.library.controller.activity.ShareActivity;
import com.selrelix.library.controller.activity.ShareTabletActivity;
import com.selrelix.library.controller.activity.SuperActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Share sheet: the image is fetched, the sheet opens and each target gets text, url and image. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private static final byte[] IMAGE = {(byte) 0xff, (byte) 0xd8, 1, 2, 3};
    private HttpServer server;
    private String imageUrl;
    private Lib.Screen screen;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system pick a free port, and the real port is read back into imageUrl.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/share.jpg", ex -> {
            ex.sendResponseHeaders(200, IMAGE.length);
            ex.getResponseBody().write(IMAGE);
            ex.close();
        });
        server.start();
        imageUrl = "http://127.0.0.1:" + server.getAddress().getPort() + "/share.jpg";
        screen = Lib.screen();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    /**
     * Starts the share flow, with tablet choosing the sheet class, and checks that exactly that
     * class was launched. It then builds and resumes the sheet from the same intent, so the sheet
     * sees the extras OpenShareActivity put there.
     */
    private <T extends SuperActivity> T sheet(final Class<T> type, final boolean tablet) {
        new OpenShareActivity(screen, "MyApp", imageUrl, "Look", "http://site").start(tablet);
        final Intent intent = Lib.next();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void tabletSheetSharesTheDownloadedImageToWhatsapp() throws Exception {
        final ShareTabletActivity sheet = sheet(ShareTabletActivity.class, true);
        sheet.findViewById(R.id.whatsup_img).performClick();
        final Intent send = Lib.next();
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("com.whatsapp", send.getPackage());
        assertEquals("Look\nhttp://site", send.getStringExtra(Intent.EXTRA_TEXT));
        final Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The stream extra is a file URI. Reading that file back and matching the served bytes
        // shows the sheet shared the image it downloaded, not the URL.
        assertArrayEquals(IMAGE, Files.readAllBytes(new File(image.getPath()).toPath()));
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void phoneSheetSendsToEmailSmsAndTwitter() {
        ShareActivity sheet = sheet(ShareActivity.class, false);
        sheet.findViewById(R.id.email_img).performClick();
        // The email click launches a chooser, and the mail intent itself sits in the chooser's
        // EXTRA_INTENT extra.
        final Intent mail = ((Intent) Lib.next().getParcelableExtra(Intent.EXTRA_INTENT));
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject is the app name passed first to OpenShareActivity.
        assertEquals("MyApp", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Look\nhttp://site", mail.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sheet.isFinishing());

        // Each clicked sheet finishes, so a fresh flow is started for every target.
        sheet = sheet(ShareActivity.class, false);
        sheet.findViewById(R.id.messanges_img).performClick();
        final Intent sms = Lib.next();
        assertEquals("com.android.mms", sms.getPackage());
        assertEquals("Look\nhttp://site", sms.getStringExtra(Intent.EXTRA_TEXT));
        assertTrue(sms.hasExtra(Intent.EXTRA_STREAM));

        sheet = sheet(ShareActivity.class, false);
        sheet.findViewById(R.id.twitter_img).performClick();
        // The title and link go in as query parameters, with the link percent-encoded: the colon
        // becomes %3A and each slash becomes %2F.
        assertEquals("https://twitter.com/intent/tweet?text=Look&url=http%3A%2F%2Fsite", Lib.next().getDataString());

        sheet = sheet(ShareActivity.class, false);
        sheet.findViewById(R.id.cancel_txt).performClick();
        assertTrue(sheet.isFinishing());
    }

    @Test
    public void withoutTheMessagesAppEitherSheetSaysSoAndCloses() {
        // With activity checking on, launching an intent that no installed activity handles
        // throws. That is how the missing messages app is produced here.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        for (final SuperActivity sheet : new SuperActivity[] {sheet(ShareActivity.class, false), sheet(ShareTabletActivity.class, true)}) {
            // Resetting clears toasts left by the earlier sheet, so the latest toast belongs to
            // this sheet's click.
            ShadowToast.reset();
            sheet.findViewById(R.id.messanges_img).performClick();
            assertEquals("Messages is not available", ShadowToast.getTextOfLatestToast());
            assertTrue(sheet.isFinishing());
        }
    }
}
