/*
 * Tests FragmentStackManager, SuperAdapter with its endless wrappers, and
 * SuperFragmentPagerAdapter inside a Lib screen whose root container holds the fragments and
 * views. Page is a minimal SuperFragment that records its first layout and each refresh. Rows
 * shows each string in a TextView. Many steps finish later on the main looper, so tests wait with
 * TestServer.waitFor or idle the looper before asserting.
 */
package com.selrelix.library;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.selrelix.library.controller.adapter.EndlessAdapter;
import com.selrelix.library.controller.adapter.EndlessSyncAdapter;
import com.selrelix.library.controller.adapter.SuperAdapter;
import com.selrelix.library.controller.adapter.SuperFragmentPagerAdapter;
import com.selrelix.library.controller.fragment.FragmentStackManager;
import com.selrelix.library.controller.fragment.SuperFragment;
import com.selrelix.library.controller.fragment.SuperFragmentStackEntry;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import support.TestServer;

/** Fragment stack and adapters, inside a screen on the library's base activity. */
@RunWith(RobolectricTestRunner.class)
public class FragmentsAdaptersTest {

    public static class Page extends SuperFragment {
        /**
         * Set once the base class reports the first layout; tests wait on it before checking later
         * state.
         */
        boolean laidOut;
        /**
         * Positions passed to onRefreshFragment, in call order.
         */
        final List<Integer> refreshed = new ArrayList<>();

        @Override
        public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle state) {
            fragmentRoot = new FrameLayout(inflater.getContext());
            return fragmentRoot;
        }

        @Override
        protected void onFirstLayout() {
            laidOut = true;
        }
    }

    static class Rows extends SuperAdapter<String> {
        Rows(final Lib.Screen screen) {
            super(screen);
        }

        @Override
        protected View inflate(final int position) {
            // A bare TextView for each row; populate then fills it with the item at that position.
            return new TextView(context);
        }

        @Override
        protected void populate(final int position, final View row) {
            ((TextView) row).setText(getItem(position));
        }
    }

    private Lib.Screen screen;
    private ViewGroup root;

    @Before
    public void setUp() {
        screen = Lib.screen();
        root = screen.findViewById(Lib.ROOT);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void stackShowsOnlyTheTopAndPopGoesBack() {
        final FragmentStackManager stack = new FragmentStackManager(screen.getSupportFragmentManager(), Lib.ROOT);
        final Page a = new Page(), b = new Page();
        stack.push(new SuperFragmentStackEntry(a));
        stack.push(new SuperFragmentStackEntry(b));
        assertSame(b, stack.getCurrentTopFragment());
        // History counts the entries below the top, so two pushes give 1, and the covered fragment
        // is hidden rather than removed.
        assertEquals(1, stack.getHistorySize());
        assertTrue(a.isHidden());
        TestServer.waitFor(() -> b.laidOut);
        assertTrue(b.isOK());

        // pop removes the top and returns the entry now on top, showing its fragment again.
        assertSame(a, stack.pop().getFragment());
        assertFalse(b.isAdded());
        assertFalse(a.isHidden());
        assertSame(a, stack.getCurrentTopFragment());
        // Popping the only entry removes it too and returns null, since no entry is left to show.
        assertNull(stack.pop()); // the last one goes too
        assertFalse(a.isAdded());
    }

    @Test
    public void stackTrimsPastItsLimitKeepingTheFirstUnlessTold() {
        final FragmentStackManager stack = new FragmentStackManager(screen.getSupportFragmentManager(), Lib.ROOT);
        // With a limit of 2 and the first entry kept, four pushes drop the second page and keep
        // the first, leaving two entries under the top.
        stack.setBackStackLimit(2);
        final Page[] p = {new Page(), new Page(), new Page(), new Page()};
        for (final Page page : p) stack.push(new SuperFragmentStackEntry(page));
        assertTrue(p[0].isAdded());
        assertFalse(p[1].isAdded());
        assertEquals(2, stack.getHistorySize());

        stack.clear();
        assertNull(stack.getCurrentTopFragment());
        assertFalse(p[3].isAdded());
        // Without keeping the first, the same four pushes drop both the first and second pages,
        // leaving one entry under the fourth.
        stack.setKeepFirstInStackAlways(false);
        for (final Page page : p) stack.push(new SuperFragmentStackEntry(page));
        assertFalse(p[0].isAdded());
        assertFalse(p[1].isAdded());
        assertSame(p[3], stack.getCurrentTopFragment());
        assertEquals(1, stack.getHistorySize());
    }

    @Test
    public void listShowsRowsAndEndlessAdapterLoadsMoreWhenItsEndShows() {
        final Rows rows = new Rows(screen);
        rows.setData(new ArrayList<>(List.of("a", "b")));
        // Counts loadMore calls; only the first two add a row, so loading stops after two extra
        // rows.
        final int[] loads = {0};
        final ListView list = new ListView(screen);
        list.setAdapter(new EndlessSyncAdapter(screen, rows) {
            @Override
            public void loadMore() {
                if (++loads[0] <= 2) rows.appendData(new ArrayList<>(List.of("more" + loads[0])));
            }
        });
        root.addView(list);
        // The list asks for more each time the pending row at its end shows, so both extra rows
        // arrive without any scrolling.
        TestServer.waitFor(() -> list.getChildAt(3) instanceof TextView
                && "more2".equals(((TextView) list.getChildAt(3)).getText().toString()));
        assertEquals("a", ((TextView) list.getChildAt(0)).getText().toString());
        // Four data rows plus the pending row that the endless adapter still reports.
        assertEquals(4 + 1, list.getAdapter().getCount());
    }

    @Test
    public void endlessAdapterDropsItsPendingRowWhenLoadingFails() {
        final Rows rows = new Rows(screen);
        final EndlessAdapter adapter = new EndlessAdapter(screen, rows, R.layout.progressbar) {
            @Override
            protected boolean cacheInBackground() throws Exception {
                throw new Exception("offline");
            }

            @Override
            protected void appendCachedData() {
            }
        };
        // Before any loading the adapter reports only its pending row.
        assertEquals(1, adapter.getCount());
        final ListView list = new ListView(screen);
        list.setAdapter(adapter);
        root.addView(list);
        // The failing cacheInBackground makes the adapter drop the pending row, so the count falls
        // to zero.
        TestServer.waitFor(() -> adapter.getCount() == 0);
    }

    @Test
    public void pagerMakesOnePagePerItemAndRefreshesShownPagesInPlace() {
        final ArrayList<String> items = new ArrayList<>(List.of("x", "y", "z"));
        final ViewPager pager = new ViewPager(screen);
        // A fragment pager adds its pages to the container by view ID, so the pager needs one.
        pager.setId(0x7f0f0002);
        final SuperFragmentPagerAdapter<String> adapter = new SuperFragmentPagerAdapter<String>(screen.getSupportFragmentManager(), items) {
            @Override
            protected SuperFragment newInstance(final int pos) {
                return new Page();
            }

            @Override
            protected void onRefreshFragment(final SuperFragment fragment, final int pos) {
                ((Page) fragment).refreshed.add(pos);
            }
        };
        root.addView(pager);
        pager.setAdapter(adapter);
        idle();
        pager.setCurrentItem(1);
        idle();
        // instantiateItem returns the fragment already created for a position, which is how the
        // test gets hold of the shown page.
        final Page second = (Page) adapter.instantiateItem(pager, 1);
        assertEquals(1, second.getPosition());
        TestServer.waitFor(() -> second.laidOut);
        adapter.notifyDataSetChanged();
        // notifyDataSetChanged refreshes the shown page in place through onRefreshFragment with
        // its position, and the same instance stays in the pager.
        assertEquals(List.of(1), second.refreshed);
        assertSame(second, adapter.instantiateItem(pager, 1));
    }
}
