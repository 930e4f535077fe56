/*
 * Drives the record page of MainActivity through Robolectric as a user would. Each test builds the
 * activity with open(), reaches the page's views through TestSupport.pageView, and checks the
 * labels, the progress dots and what MovementRecordStorage holds. Leaving the tab saves the
 * running session and returning reloads it, which several tests use to check that state survives a
 * tab switch.
 */
package com.jalbedor.ui.fragment;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.pageView;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.model.MovementSession;
import com.jalbedor.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RecordFragmentTest {
    /**
     * Built anew by open(), so it is null in any test that has not called open() yet.
     */
    private MainActivity main;
    /**
     * The store the page writes to, read directly to check saved records and the in-progress
     * session.
     */
    private MovementRecordStorage storage;

    @Before
    public void setUp() throws Exception {
        // Resets shared test state first, then initialises the ad holder with the application
        // before any activity is built.
        TestSupport.reset();
        TTAdManagerHolder.init(RuntimeEnvironment.getApplication());
        storage = MovementRecordStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private void open() {
        // setup() takes the activity through create, start, resume and visible; idle() then runs
        // posted work so the page shows its starting state.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
    }

    private View view(int id) {
        return pageView(main, id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Sends a down and then an up event at (0,0) through dispatchTouchEvent, as a real tap would,
     * rather than calling performClick. When no session is running, the first tap starts one.
     */
    private void tapRecordButton() {
        View button = view(R.id.tv_record_button);
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    /**
     * Counts the row's children whose image shares the filled drawable's ConstantState; drawables
     * loaded from one resource share that state, so an identity check is enough. A child that is
     * not an ImageView throws.
     */
    private int filledDots() {
        LinearLayout dots = (LinearLayout) view(R.id.ll_progress_dots);
        Drawable.ConstantState filledDot = main.getDrawable(R.drawable.progress_dot_filled).getConstantState();
        int filled = 0;
        for (int i = 0; i < dots.getChildCount(); i++) {
            if (((ImageView) dots.getChildAt(i)).getDrawable().getConstantState() == filledDot) filled++;
        }
        return filled;
    }

    private void switchTab(int id) {
        // Clicks a bottom tab on the activity itself, then idles so the fragment change completes.
        main.findViewById(id).performClick();
        idle();
    }

    /**
     * Only the first tap in a valid interval is valid. Tap 1 gives count 1, valid 1, one filled
     * dot and a 300s countdown; tap 2 raises the count to 2 with valid still 1. Undo then takes
     * back only the second tap, so valid stays 1. Ending saves one record whose average strength
     * is the 5 picked before tapping.
     */
    @Test
    public void countsTapsWithStrengthPausesAndSavesOnEnd() {
        open();
        view(R.id.btn_start).performClick();
        view(R.id.tv_strength_5).performClick();
        tapRecordButton();
        assertEquals("已点击 1 次", text(R.id.tv_click_count));
        assertEquals("1", text(R.id.tv_valid_count));
        assertEquals(1, filledDots());
        assertEquals("距下次有效胎动 300s", text(R.id.tv_next_valid_hint));

        tapRecordButton();
        assertEquals("已点击 2 次", text(R.id.tv_click_count));
        assertEquals("1", text(R.id.tv_valid_count));
        view(R.id.tv_undo).performClick();
        assertEquals("已点击 1 次", text(R.id.tv_click_count));
        assertEquals("1", text(R.id.tv_valid_count));

        // The first pause turns the record button into the resume label; the second press on pause
        // resumes before the session is ended.
        view(R.id.btn_pause).performClick();
        assertEquals("继续", text(R.id.tv_record_button));
        view(R.id.btn_pause).performClick();
        view(R.id.btn_end).performClick();

        List<MovementRecordStorage.StoredMovementRecord> records = storage.getAllRecords();
        assertEquals(1, records.size());
        assertEquals(1, records.get(0).actualCount);
        assertEquals(1, records.get(0).validCount);
        assertEquals(5f, records.get(0).averageStrength, 0f);
        assertNull(storage.loadInProgressSession());
        assertEquals(View.VISIBLE, view(R.id.btn_start).getVisibility());
    }

    /**
     * The paused state survives a trip to the history tab and back. A tap on the record button
     * while paused resumes the session instead of counting, so the count stays 0 and the pause
     * button shows its pause label again; only the next tap counts.
     */
    @Test
    public void tapsWhilePausedAreIgnoredAndTheButtonResumes() {
        open();
        view(R.id.btn_start).performClick();
        view(R.id.btn_pause).performClick();
        switchTab(R.id.rb_history);
        switchTab(R.id.rb_record);
        assertEquals("继续", text(R.id.tv_record_button));
        tapRecordButton();
        assertEquals("已点击 0 次", text(R.id.tv_click_count));
        assertEquals("暂停", ((Button) view(R.id.btn_pause)).getText().toString());
        tapRecordButton();
        assertEquals("已点击 1 次", text(R.id.tv_click_count));
    }

    /**
     * With no session running, the first tap only starts one, so the second tap is the first
     * counted tap and is valid. Undoing it sets the count, valid count and dots back to 0, and the
     * next tap is valid again because the undone tap no longer holds the interval.
     */
    @Test
    public void undoingTheValidTapTakesBackItsValidCount() {
        open();
        tapRecordButton(); // starts
        tapRecordButton();
        view(R.id.tv_undo).performClick();
        assertEquals("已点击 0 次", text(R.id.tv_click_count));
        assertEquals("0", text(R.id.tv_valid_count));
        assertEquals(0, filledDots());
        tapRecordButton();
        assertEquals("1", text(R.id.tv_valid_count));
    }

    /**
     * With no taps, ending stores no record but still clears the in-progress session.
     */
    @Test
    public void endingWithoutTapsSavesNothing() {
        open();
        view(R.id.btn_start).performClick();
        view(R.id.btn_end).performClick();
        assertEquals(0, storage.getRecordCount());
        assertNull(storage.loadInProgressSession());
    }

    /**
     * Three taps give one start plus two counted taps. Leaving the tab saves the session; moving
     * its lastValidTime back by one VALID_MOVEMENT_INTERVAL_MS makes the last valid tap a full
     * interval old. On return the page reloads that session and hides the countdown hint, and the
     * next tap becomes the second valid one, with two filled dots.
     */
    @Test
    public void runningSessionComesBackAndATapFiveMinutesAfterTheLastValidOneCounts() {
        open();
        tapRecordButton();
        tapRecordButton();
        tapRecordButton();
        switchTab(R.id.rb_history);
        MovementSession saved = storage.loadInProgressSession();
        assertEquals(2, saved.actualCount);
        saved.lastValidTime -= MovementSession.VALID_MOVEMENT_INTERVAL_MS;
        storage.saveInProgressSession(saved);

        switchTab(R.id.rb_record);
        assertEquals("已点击 2 次", text(R.id.tv_click_count));
        assertEquals(View.GONE, view(R.id.tv_next_valid_hint).getVisibility());
        tapRecordButton();
        assertEquals("2", text(R.id.tv_valid_count));
        assertEquals(2, filledDots());
    }

    /**
     * Haptic feedback is off when the page opens, so neither the starting tap nor the first
     * counted tap vibrates. The setting is then turned on in storage without reopening the page,
     * and the test expects the very next tap to vibrate.
     */
    @Test
    public void vibratesOnTapOnlyWhenHapticIsOn() {
        Vibrator vibrator = (Vibrator) RuntimeEnvironment.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
        AppSettingsStorage.getInstance(RuntimeEnvironment.getApplication()).saveHapticFeedback(false);
        open();
        tapRecordButton();
        tapRecordButton();
        assertFalse(shadowOf(vibrator).isVibrating());
        AppSettingsStorage.getInstance(RuntimeEnvironment.getApplication()).saveHapticFeedback(true);
        tapRecordButton();
        assertTrue(shadowOf(vibrator).isVibrating());
    }

    /**
     * The banner slot opens holding one ad view, with the close icon visible. Closing removes the
     * ad and hides the icon, and the slot is still empty after leaving the tab and coming back.
     */
    @Test
    public void bannerShowsWithCloseButtonAndStaysClosed() {
        open();
        FrameLayout banner = (FrameLayout) view(R.id.fl_ad);
        assertEquals(1, banner.getChildCount());
        assertEquals(View.VISIBLE, view(R.id.iv_close).getVisibility());
        view(R.id.iv_close).performClick();
        assertEquals(0, banner.getChildCount());
        assertEquals(View.GONE, view(R.id.iv_close).getVisibility());

        switchTab(R.id.rb_history);
        switchTab(R.id.rb_record);
        assertEquals(0, ((FrameLayout) view(R.id.fl_ad)).getChildCount());
    }

    /**
     * With AdManager.onAdWatched called before opening, the banner slot is hidden. SPStaticUtils
     * storage is then cleared and isVip is set in the user_info preferences; after a tab round
     * trip the slot holds no ad and shows no close icon.
     */
    @Test
    public void noBannerWhenAdFreeOrForMembers() {
        AdManager.onAdWatched();
        open();
        assertEquals(View.GONE, view(R.id.fl_ad).getVisibility());
        SPStaticUtils.clear();
        main.getSharedPreferences("user_info", Context.MODE_PRIVATE).edit().putBoolean("isVip", true).commit();
        switchTab(R.id.rb_history);
        switchTab(R.id.rb_record);
        assertEquals(0, ((FrameLayout) view(R.id.fl_ad)).getChildCount());
        assertEquals(View.GONE, view(R.id.iv_close).getVisibility());
    }
}
