/*
 * Seeds movement sessions directly in MovementRecordStorage, opens MainActivity's history tab, and
 * checks the month calendar's record dots, the selected day's record list and month navigation.
 * Each test fixes the default time zone to Asia/Shanghai and restores it afterwards. This matters
 * because the stored start time is a UTC string while day cells are picked with the local
 * Calendar.
 */
package com.jalbedor.ui.fragment;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.pageView;
import static com.jalbedor.TestSupport.text;
import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.model.DateUtils;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.model.MovementSession;
import com.jalbedor.ui.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp-xhdpi")
public class HistoryFragmentTest {
    private MainActivity main;

    /**
     * Captured when JUnit creates the instance, before setUp changes the default, so tearDown can
     * restore the JVM's own zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Shanghai"));
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
    }

    private static void saveSession(Calendar start, int seconds, int taps, int valid) {
        // Builds a session with fixed bounds and counts. endTime = start + seconds × 1000L is
        // computed in long, so large second counts cannot overflow int.
        MovementSession session = new MovementSession(10);
        session.startTime = start.getTimeInMillis();
        session.endTime = session.startTime + seconds * 1000L;
        session.actualCount = taps;
        session.validCount = valid;
        MovementRecordStorage.getInstance(RuntimeEnvironment.getApplication()).saveSession(session);
    }

    private View view(int id) {
        return pageView(main, id);
    }

    /** The calendar cell of a day in the shown month. */
    private View dayCell(int day) {
        RecyclerView calendar = (RecyclerView) view(R.id.rv_calendar);
        for (int i = 0; i < calendar.getChildCount(); i++) {
            View cell = calendar.getChildAt(i);
            TextView number = cell.findViewById(R.id.tv_day);
            // Only cells with a click listener match, so a cell showing the same number without
            // one is skipped. If no cell matches, the test fails.
            if (number.getText().toString().equals(String.valueOf(day)) && cell.hasOnClickListeners()) return cell;
        }
        throw new AssertionError("no cell for day " + day);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void monthShowsDotsAndADayListsItsRecords() {
        Calendar today = Calendar.getInstance();
        Calendar otherDay = (Calendar) today.clone();
        // Picks another day in the same month: yesterday, or day 2 when today is the 1st.
        otherDay.add(Calendar.DAY_OF_MONTH, today.get(Calendar.DAY_OF_MONTH) > 1 ? -1 : 1);
        Calendar lastMonth = (Calendar) today.clone();
        lastMonth.add(Calendar.MONTH, -1);
        // Two sessions today (125 s with 6 taps, 2 valid; 45 s with 3 taps, 1 valid) and one a
        // month earlier.
        saveSession(today, 125, 6, 2);
        saveSession(today, 45, 3, 1);
        saveSession(lastMonth, 60, 1, 1);
        SimpleDateFormat utc = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // The first record from getAllRecords is last month's, stored as an ISO string with a
        // literal Z. The formatter is set to UTC to match it.
        assertEquals(utc.format(lastMonth.getTime()),
                MovementRecordStorage.getInstance(RuntimeEnvironment.getApplication()).getAllRecords().get(0).startTime);

        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_history).performClick();
        idle();
        assertEquals(DateUtils.getMonthYearString(today.getTime()), ((TextView) view(R.id.tv_month_year)).getText().toString());
        View dot = dayCell(today.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.view_record_dot);
        assertEquals(View.VISIBLE, dot.getVisibility());
        // A white ring keeps the dot seen on the selected (pink) day.
        Bitmap drawn = Bitmap.createBitmap(dot.getWidth(), dot.getHeight(), Bitmap.Config.ARGB_8888);
        dot.draw(new Canvas(drawn));
        // The pixel at top centre, one row down, lies on the ring. Drawing it needs the native
        // graphics mode set on this test.
        assertEquals(Color.WHITE, drawn.getPixel(dot.getWidth() / 2, 1));
        // A day with no records shows no dot.
        assertEquals(View.GONE, dayCell(otherDay.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.view_record_dot).getVisibility());

        RecyclerView records = (RecyclerView) view(R.id.rv_records);
        assertEquals(2, records.getAdapter().getItemCount());
        // Row 0 is the 45 s session: valid 1, actual 3, shown as 45秒. Row 1 is 125 s = 2 × 60 + 5,
        // shown as 2分5秒.
        View newest = records.getChildAt(0);
        assertEquals("1", text(newest, R.id.tv_valid_count));
        assertEquals("3", text(newest, R.id.tv_actual_count));
        assertEquals("45秒", text(newest, R.id.tv_duration));
        assertEquals(DateUtils.formatTimeHHMM(today.getTime()), text(newest, R.id.tv_time));
        assertEquals("2分5秒", text(records.getChildAt(1), R.id.tv_duration));
        assertEquals(View.GONE, view(R.id.tv_no_records).getVisibility());

        // Selecting another day refills the list with that day's records, none here, and shows the
        // empty label.
        dayCell(otherDay.get(Calendar.DAY_OF_MONTH)).performClick();
        idle();
        assertEquals(0, records.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, view(R.id.tv_no_records).getVisibility());

        // Going back one month shows last month's title and its dot. Going forward twice then
        // lands one month after today.
        view(R.id.tv_prev_month).performClick();
        idle();
        assertEquals(DateUtils.getMonthYearString(lastMonth.getTime()), ((TextView) view(R.id.tv_month_year)).getText().toString());
        assertEquals(View.VISIBLE, dayCell(lastMonth.get(Calendar.DAY_OF_MONTH)).findViewById(R.id.view_record_dot).getVisibility());
        view(R.id.tv_next_month).performClick();
        view(R.id.tv_next_month).performClick();
        today.add(Calendar.MONTH, 1);
        assertEquals(DateUtils.getMonthYearString(today.getTime()), ((TextView) view(R.id.tv_month_year)).getText().toString());
    }
}
