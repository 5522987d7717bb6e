/*
 * Builds AboutActivity and TermsUseActivity and reads the last URL each one's WebView loaded. Only
 * the part up to timestamp= is compared.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The about and terms screens load their pages in a WebView. */
@RunWith(RobolectricTestRunner.class)
public class PagesTest {

    /**
     * Returns null if the WebView loaded nothing, in which case the caller's startsWith throws.
     */
    private static String loaded(Class<? extends Activity> screen, int webViewId) {
        Activity a = Robolectric.buildActivity(screen).setup().get();
        return shadowOf((WebView) a.findViewById(webViewId)).getLastLoadedUrl();
    }

    @Test
    public void aboutAndTermsLoadTheirPages() {
        assertTrue(loaded(AboutActivity.class, R.id.webAbout).startsWith("http://app-site.example/TextFile/about.htm?timestamp="));
        assertTrue(loaded(TermsUseActivity.class, R.id.webTerm).startsWith("http://terms-host.example/TextFile/tos.htm?timestamp="));
    }
}
