/*
 * Drives the categories screen from job search. openCategories clicks the categories control on
 * JobMainActivity, builds FilterActivity from the intent that click queued, and waits for the
 * category list to arrive from the test server. The tests then tick rows and call handBack, which
 * feeds FilterActivity's result intent into the main screen's receiveResult. Together they check
 * the three-category cap, that an area must be picked first, and that reopening the screen
 * receives the earlier choice as an id string and ticks those rows again.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import support.TestServer;

/** The categories screen, opened from job search and handing its choice back. */
@RunWith(RobolectricTestRunner.class)
public class CategoriesTest extends AppTestBase {

    /**
     * peekNextStartedActivity leaves the request queued so handBack can later take it and pair the
     * result with it. The wait on the adapter covers the list arriving asynchronously, and idle
     * lets the rows be laid out so getChildAt can find them.
     */
    private static FilterActivity openCategories(JobMainActivity main) {
        click(main, R.id.categories);
        Intent request = shadowOf(main).peekNextStartedActivity();
        assertEquals(FilterActivity.class.getName(), request.getComponent().getClassName());
        FilterActivity f = Robolectric.buildActivity(FilterActivity.class, request).setup().get();
        ListView list = f.findViewById(R.id.list);
        TestServer.waitFor(() -> list.getAdapter() != null);
        idle();
        return f;
    }

    /**
     * getChildAt counts only laid-out children, so this returns null for a row not on screen; the
     * five-category lists used here are expected to fit entirely.
     */
    private static View row(FilterActivity f, int i) {
        return ((ListView) f.findViewById(R.id.list)).getChildAt(i);
    }

    /**
     * A row counts as ticked only while its blue_vi mark is VISIBLE; GONE and INVISIBLE both read
     * as unticked.
     */
    private static boolean ticked(FilterActivity f, int i) {
        return row(f, i).findViewById(R.id.blue_vi).getVisibility() == View.VISIBLE;
    }

    /**
     * Consumes the request that openCategories left queued, so it can be called only once per
     * opening; the RESULT_OK check ensures the btn click actually set a result before it is
     * delivered.
     */
    private static void handBack(JobMainActivity main, FilterActivity f) {
        click(f, R.id.btn);
        assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_OK, shadowOf(f).getResultIntent());
        idle();
    }

    @Test
    public void areaCategoriesAreChosenAndShownOnJobSearch() {
        JobMainActivity main = openJobSearch();
        pick(main.sresidentialarea, 3);
        FilterActivity f = openCategories(main);
        assertEquals(5, f.list.getAdapter().getCount());
        assertEquals("אבטחה", ((TextView) row(f, 2).findViewById(R.id.txt)).getText().toString());

        row(f, 0).performClick();
        row(f, 2).performClick();
        handBack(main, f);

        // Rows 0 and 2 come back in row order, as a count text for two and as their names joined
        // by a comma and space; v1 is the mark shown once categories are chosen.
        assertEquals("נבחרו 2 קטגוריות", text(main, R.id.categories));
        assertEquals("תעשייה, אבטחה", text(main, R.id.txt_select));
        assertTrue(shown(main, R.id.v1));
    }

    @Test
    public void anAreaComesFirst() {
        JobMainActivity main = openJobSearch();
        click(main, R.id.categories);
        // With no area picked, the click starts nothing and only shows the toast.
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals("עליך לבחור אזור", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void atMostThreeAndTheEarlierChoiceIsCheckedAgain() {
        JobMainActivity main = openJobSearch();
        pick(main.sresidentialarea, 1);
        FilterActivity f = openCategories(main);
        // Rows 0, 2 and 4 fill the three allowed slots, so the fourth click, on row 1, is refused
        // with the toast and its mark stays hidden.
        for (int i : new int[]{0, 2, 4, 1}) row(f, i).performClick();
        idle();
        assertEquals("ניתן לבחור עד 3 קטגוריות", ShadowToast.getTextOfLatestToast());
        assertFalse(ticked(f, 1));
        handBack(main, f);
        assertEquals("מכירות, הייטק, נהגים", text(main, R.id.txt_select));

        FilterActivity again = openCategories(main);
        // The earlier choice comes back as id_category_select: rows 0, 2 and 4 map to ids 1, 3 and
        // 5, and the loop then checks that exactly the even rows are ticked.
        assertEquals("1,3,5", again.getIntent().getStringExtra("id_category_select"));
        for (int i = 0; i < 5; i++) assertEquals(i % 2 == 0, ticked(again, i));
        // unticking one of them and handing back leaves the other two
        row(again, 2).performClick();
        handBack(main, again);
        assertEquals("נבחרו 2 קטגוריות", text(main, R.id.categories));
        assertEquals("מכירות, נהגים", text(main, R.id.txt_select));
    }

    @Test
    public void theEarlierChoiceGoesBackOnceAfterTheListRedraws() {
        JobMainActivity main = openJobSearch();
        pick(main.sresidentialarea, 1);
        FilterActivity f = openCategories(main);
        row(f, 0).performClick();
        handBack(main, f);

        FilterActivity again = openCategories(main);
        ((ArrayAdapter<?>) again.list.getAdapter()).notifyDataSetChanged();
        idle();
        handBack(main, again);
        assertEquals("מכירות", text(main, R.id.txt_select));
    }
}
