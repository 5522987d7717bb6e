/*
 * Covers DialogFactory's alerts and progress dialogs and UIUtils' view and text helpers on a
 * screen from Lib. The device is fixed at 360 by 640 dp so that density scaling has a known ratio.
 * Dialog button clicks idle the main looper so listeners and finish calls have run before the
 * asserts. The progress test changes the factory's shared default look and restores it in a
 * finally block, so other tests keep the standard dialog.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.DialogFactory;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Dialogs and UI utilities. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp")
public class DialogsUiTest {

    private Lib.Screen screen;

    @Before
    public void setUp() {
        screen = Lib.screen();
    }

    /**
     * Idling after the click lets the listener and any dismiss or finish posted to the main looper
     * run before the test checks them.
     */
    private static void click(final AlertDialog dialog, final int button) {
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alertShowsOnlyTheAskedButtonsAndFinishAlertClosesTheScreen() {
        final List<Integer> clicks = new ArrayList<>();
        final AlertDialog alert = DialogFactory.createAlert(screen, R.string.loading, R.string.pleaseWait, 0, -1,
                (DialogInterface.OnClickListener) (d, which) -> clicks.add(which));
        alert.show();
        // Only the positive button is in use: it shows the system OK text, the negative one is
        // hidden, and the alert cannot be cancelled.
        assertEquals(screen.getString(android.R.string.ok), alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals(View.GONE, alert.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        assertFalse(shadowOf(alert).isCancelable());
        click(alert, DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE), clicks);

        final AlertDialog finish = DialogFactory.createAlertWithFinish(screen, 0, R.string.networkError);
        finish.show();
        // The neutral button dismisses the alert and finishes the screen it belongs to.
        click(finish, DialogInterface.BUTTON_NEUTRAL);
        assertFalse(finish.isShowing());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void restartAlertClosesEveryScreenAndOpensTheLauncher() {
        // A second open screen shows that the restart finishes every screen, not just the one
        // owning the dialog.
        final Lib.Screen other = Lib.screen();
        final AlertDialog restart = DialogFactory.createAlertWithRestart(screen, 0, 0);
        restart.show();
        click(restart, DialogInterface.BUTTON_NEUTRAL);
        final Intent launch = Lib.next();
        assertTrue(screen.isFinishing() && other.isFinishing());
        assertEquals("com.SelreLix.avodaachshav.SplashActivity", launch.getComponent().getClassName());
        // NEW_TASK lets the launcher start even though every screen is finishing.
        assertTrue((launch.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void progressUsesTheRegisteredLookAndShowsOnlyWhileRunning() {
        final Dialog standard = DialogFactory.showProgress(screen);
        assertTrue(standard.isShowing());
        assertFalse(shadowOf(standard).isCancelable());
        final DialogFactory.ProgressDialogBuilder look = new DialogFactory.ProgressDialogBuilder();
        look.setTitle("Hold on");
        look.setCancelable(true);
        // Registers a default look that createProgress uses from now on, until it is reset with
        // null.
        DialogFactory.initDefaultProgressDialog(look);
        try {
            final Dialog custom = DialogFactory.createProgress(screen);
            assertEquals("Hold on", shadowOf((AlertDialog) custom).getTitle().toString());
            assertTrue(shadowOf(custom).isCancelable());
        } finally {
            DialogFactory.initDefaultProgressDialog(null);
        }
        screen.finish();
        // Once the screen is finishing, showProgress still returns a dialog but does not show it.
        assertFalse(DialogFactory.showProgress(screen).isShowing());
    }

    @Test
    public void fontAndDensityFixSkipTaggedViews() {
        final LinearLayout root = new LinearLayout(screen);
        final TextView plain = new TextView(screen), kept = new TextView(screen);
        final LinearLayout skipped = new LinearLayout(screen);
        // The tag makes applyCustomFont skip this group and everything inside it, so kept keeps
        // its own typeface.
        skipped.setTag(UIUtils.IGNORE_FONT);
        skipped.addView(kept);
        root.addView(plain, new LinearLayout.LayoutParams(100, ViewGroup.LayoutParams.MATCH_PARENT));
        root.addView(skipped);
        final Typeface font = Typeface.create("serif", Typeface.BOLD);
        UIUtils.applyCustomFont(root, font);
        assertSame(font, plain.getTypeface());
        assertNotSame(font, kept.getTypeface());

        ((ViewGroup.MarginLayoutParams) plain.getLayoutParams()).leftMargin = 16;
        // Replacing the tag moves the skip from fonts to dimension scaling for the same group.
        skipped.setTag(UIUtils.IGNORE_DP_FIX);
        skipped.setLayoutParams(new LinearLayout.LayoutParams(100, 100));
        ((ViewGroup) screen.findViewById(Lib.ROOT)).addView(root);
        UIUtils.fixViewDimensions(root);
        // The 360 dp width against a base of 320 gives a ratio of 1.125: width 100 becomes 112.5,
        // kept as 112, and margin 16 becomes 18, while MATCH_PARENT is a flag and stays as it is.
        assertEquals(360f / 320, Config.getDensity().getDifferenceRatio(), 0.001);
        assertEquals(112, plain.getLayoutParams().width);
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, plain.getLayoutParams().height);
        assertEquals(18, ((ViewGroup.MarginLayoutParams) plain.getLayoutParams()).leftMargin);
        assertEquals(100, skipped.getLayoutParams().width);
    }

    @Test
    public void spanTokensAndTimeAgo() {
        // An opening token with no closing one stays as plain text, while matched pairs are
        // removed and only their content is left.
        assertEquals("a #B#b", UIUtils.setSpanAutoTokens("a #B#b").toString());
        assertEquals("x y z", UIUtils.setSpanAutoTokens("#U#x#U# #B#y#B# #I#z#I#").toString());
        // A time far in the past is shown as a date, and the current time gives the now wording.
        assertEquals("Sent Jan 05, 2001", UIUtils.timeAgoInWords(new java.util.GregorianCalendar(2001, 0, 5).getTimeInMillis()));
        assertEquals("Sent now", UIUtils.timeAgoInWords(System.currentTimeMillis()));
        assertEquals("\u05E2\u05DB\u05E9\u05D9\u05D5", UIUtils.timeAgoInWordsHEB(System.currentTimeMillis()));
    }
}
