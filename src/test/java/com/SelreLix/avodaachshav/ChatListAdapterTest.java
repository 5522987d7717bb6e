/*
 * Builds ChatListAdapter over ChatItem lists and inflates rows with getView, passing either no
 * convertView or a recycled one, to check each row's side, styling and relative time label. ago
 * formats a moment before now with the pattern the adapter parses, so the expected labels depend
 * on the clock when the test runs. assertSide checks every property that differs between own and
 * others' messages, so a recycled row that keeps even one stale property fails.
 */
package com.SelreLix.avodaachshav;

import static org.junit.Assert.assertEquals;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelix.library.view.SuperImageView;

import adapter.ChatListAdapter;
import adapterItems.ChatItem;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The chat list's rows. */
@RunWith(RobolectricTestRunner.class)
public class ChatListAdapterTest {

    /**
     * The profile image's tag is compared with this string, so the address only has to match, not
     * load.
     */
    private static final String IMAGE = "http://127.0.0.1:1/noa.png";

    /** A message time, hours and minutes before now, as the adapter reads it. */
    private static String ago(int hours, int minutes) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.HOUR_OF_DAY, -hours);
        c.add(Calendar.MINUTE, -minutes);
        // Uses the default locale and time zone; run at 14:10, ago(0, 30) gives the same day's
        // date with 13:40:00.
        return new SimpleDateFormat("dd/MM/yyyy HH:mm:ss").format(c.getTime());
    }

    private static ChatListAdapter adapter(ChatItem... items) {
        // Copied into an ArrayList so the adapter gets a resizable list rather than the fixed-size
        // Arrays.asList view.
        List<ChatItem> list = new ArrayList<>(Arrays.asList(items));
        return new ChatListAdapter(RuntimeEnvironment.getApplication(), R.layout.row_chat, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static void assertSide(View row, boolean me) {
        // Own messages sit right and others left, each with its own bubble colour and text colour;
        // the chat_blue and chat_gray marks and the profile image always switch visibility in
        // opposite directions.
        assertEquals((me ? Gravity.RIGHT : Gravity.LEFT) | Gravity.CENTER_VERTICAL, ((LinearLayout) row.findViewById(R.id.chat_ll_main)).getGravity());
        TextView content = row.findViewById(R.id.chat_tv_content);
        assertEquals(me ? 0xFF007AFF : 0xFFE5E5EA, ((GradientDrawable) content.getBackground()).getColor().getDefaultColor());
        assertEquals(me ? Color.WHITE : Color.BLACK, content.getCurrentTextColor());
        assertEquals(me ? View.VISIBLE : View.GONE, row.findViewById(R.id.chat_blue).getVisibility());
        assertEquals(me ? View.GONE : View.VISIBLE, row.findViewById(R.id.chat_gray).getVisibility());
        SuperImageView image = row.findViewById(R.id.chat_profile_image);
        assertEquals(me ? View.GONE : View.VISIBLE, image.getVisibility());
        // The tag is checked only for others' rows, since own rows hide the image.
        if (!me) assertEquals(IMAGE, image.getImage().getTag());
    }

    @Test
    public void ownMessagesRightBlueOthersLeftGreyWithImageAndRecentTimes() {
        ChatListAdapter a = adapter(new ChatItem("Hi", ago(0, 30), true, ""), new ChatItem("Hello", ago(5, 0), false, IMAGE));
        View mine = a.getView(0, null, null);
        View theirs = a.getView(1, null, null);
        assertEquals("Hi", text(mine, R.id.chat_tv_content));
        assertSide(mine, true);
        // Labels end in a trailing space: 30 minutes back gives the minutes label and 5 hours back
        // the hours label.
        assertEquals("30 דקות ", text(mine, R.id.chat_tv_date));
        assertEquals("Hello", text(theirs, R.id.chat_tv_content));
        assertSide(theirs, false);
        assertEquals("5 שעות ", text(theirs, R.id.chat_tv_date));
    }

    @Test
    public void recycledRowsSwitchSides() {
        ChatListAdapter a = adapter(new ChatItem("Hi", ago(0, 30), true, ""), new ChatItem("Hello", ago(5, 0), false, IMAGE));
        // The row first inflated for an own message is rebound to another's message and then back
        // again, so every property assertSide reads must be reset on each bind.
        View row = a.getView(1, a.getView(0, null, null), null);
        assertSide(row, false);
        assertEquals("5 שעות ", text(row, R.id.chat_tv_date));
        row = a.getView(0, row, null);
        assertSide(row, true);
        assertEquals("30 דקות ", text(row, R.id.chat_tv_date));
    }

    @Test
    public void noonHourCountsAndOlderThanADayShowsTheDate() {
        // the latest time in the 12 o'clock hour, at most a day ago
        int hoursAgo = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        // 72 hours back is past one day, so the expected label is the stored time string itself.
        String old = ago(72, 0);
        ChatListAdapter a = adapter(new ChatItem("Hi", ago(hoursAgo, 0), true, ""), new ChatItem("Hello", old, false, IMAGE));
        assertEquals(hoursAgo == 0 ? "0 דקות " : hoursAgo + " שעות ", text(a.getView(0, null, null), R.id.chat_tv_date));
        assertEquals(old, text(a.getView(1, null, null), R.id.chat_tv_date));
    }
}
