/*
 * Exercises JobMainActivity: spinners filled from the test server, the categories result, a next
 * button that proceeds only once area, type and categories are set and then fills App's static
 * fields, the trimming of stored history on open, the exit confirmation and the share dialog.
 * chooseCategories skips the categories screen by answering the main screen's request directly
 * with an arr_select list of StudyTypeboolean. These tests therefore depend only on that extra's
 * key and element type. App's fields are static, so each expectation reads them right after the
 * action that sets them.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import adapterItems.StudyTypeboolean;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import utils.App;
import utils.LastEnter;

/** Job search and sharing from it. */
@RunWith(RobolectricTestRunner.class)
public class JobSearchTest extends AppTestBase {

    /** Hands the main screen a category choice as the categories screen does. */
    private static void chooseCategories(JobMainActivity a, StudyTypeboolean... chosen) {
        // getNextStartedActivity consumes the request started by this click; callers pick an area
        // first, because otherwise the click starts nothing and request is null. Calling it with
        // no chosen items sends an empty list, which the screen treats as no categories.
        a.findViewById(R.id.categories).performClick();
        Intent request = shadowOf(a).getNextStartedActivity();
        shadowOf(a).receiveResult(request, Activity.RESULT_OK,
                new Intent().putExtra("arr_select", new ArrayList<>(Arrays.asList(chosen))));
        idle();
    }

    @Test
    public void choicesFromTheServerLeadToTheDetailsForm() {
        JobMainActivity a = openJobSearch();
        // Six entries, with index 0 as the placeholder that later clears the area choice.
        assertEquals(6, a.sresidentialarea.getAdapter().getCount());
        assertEquals("צפון", a.sresidentialarea.getAdapter().getItem(2));
        assertEquals("משמרות", a.stypes.getAdapter().getItem(3));

        pick(a.sresidentialarea, 2);
        pick(a.stypes, 3);
        chooseCategories(a, new StudyTypeboolean("6", "תעשייה"), new StudyTypeboolean("8", "חקלאות"));
        assertTrue(shown(a, R.id.v1) && shown(a, R.id.v2) && shown(a, R.id.v3));
        assertEquals("נבחרו 2 קטגוריות", text(a, R.id.categories));
        assertEquals("תעשייה, חקלאות", text(a, R.id.txt_select));

        click(a, R.id.next);
        // Proceeding copies the choice into App: the area id matches the picked index 2, the type
        // id the index 3, and the category ids are joined with a comma in chosen order, so 6 and 8
        // give 6,8.
        assertEquals(DetailsActivity.class.getName(), nextStarted(a));
        assertEquals("2", App.residentialArea);
        assertEquals("צפון", App.residentialAreaName);
        assertEquals("045550102", App.callPhone);
        assertEquals("3", App.JobTypeID);
        assertEquals("6,8", App.categoryID);
    }

    @Test
    public void nextStaysOffUntilAreaTypeAndCategoriesAreChosen() {
        JobMainActivity a = openJobSearch();
        // Next is clicked after each step and must start nothing while any of v1, v2 or v3 is
        // missing.
        assertFalse(shown(a, R.id.v1) || shown(a, R.id.v2) || shown(a, R.id.v3));
        click(a, R.id.next);
        pick(a.sresidentialarea, 1);
        assertTrue(shown(a, R.id.v2));
        click(a, R.id.next);
        pick(a.stypes, 1);
        assertTrue(shown(a, R.id.v3));
        click(a, R.id.next);
        // Area and type alone still leave categories unset, so nothing starts.
        assertNull(nextStarted(a));

        chooseCategories(a, new StudyTypeboolean("1", "מכירות"));
        // back to the area placeholder: the choice is gone again
        pick(a.sresidentialarea, 0);
        assertFalse(shown(a, R.id.v2));
        click(a, R.id.next);
        assertNull(nextStarted(a));
        // an empty category choice takes the categories mark away
        pick(a.sresidentialarea, 1);
        chooseCategories(a);
        assertFalse(shown(a, R.id.v1));
        click(a, R.id.next);
        assertNull(nextStarted(a));
    }

    @Test
    public void historyOlderThanTwelveHoursIsDropped() {
        long now = System.currentTimeMillis();
        long hour = TimeUnit.HOURS.toMillis(1);
        // Entries are 30 hours, 11 hours and 13 hours plus one millisecond old, stored as
        // millisecond strings; with a twelve-hour cut, only the 11-hour entry survives opening the
        // screen.
        App.setLast(new ArrayList<>(Arrays.asList(
                new LastEnter("Old One", "0501111111", "1", "" + (now - 30 * hour)),
                new LastEnter("Recent", "0502222222", "2", "" + (now - 11 * hour)),
                new LastEnter("Older", "0503333333", "3", "" + (now - 13 * hour - 1)))));

        openJobSearch();

        ArrayList<LastEnter> left = App.getLast();
        assertEquals(1, left.size());
        assertEquals("" + (now - 11 * hour), left.get(0).getTime());
    }

    @Test
    public void backAsksBeforeLeaving() {
        JobMainActivity a = openJobSearch();
        // Each back press shows a new dialog: the negative button keeps the screen and the
        // positive button finishes it.
        a.onBackPressed();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(ask.isShowing());
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertFalse(a.isFinishing());

        a.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void shareByFacebookOrSms() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.INTERNET);
        JobMainActivity a = openJobSearch();

        click(a, R.id.btnshare);
        // The negative button shares by SMS, as an ACTION_VIEW on sms: whose sms_body is the share
        // message and the link joined by a newline.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        Intent sms = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertEquals(a.getString(R.string.shareMsg) + "\nhttp://jobboard.example/Share/", sms.getStringExtra("sms_body"));

        click(a, R.id.btnshare);
        // The positive button starts Facebook's login activity for a result.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("com.facebook.FacebookActivity", shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
