/*
 * Exercises the eight assistant tools reached from MainActivity's assistant tab: due date,
 * contractions, checklist, cycle, weight, checkups, diary and knowledge. Each test opens a screen,
 * drives its widgets directly and reads labels and RecyclerView rows. Many tests then reopen the
 * screen or read MovementRecordStorage to check that state was saved. Expected dates are computed
 * from the current Calendar with the same patterns the screens display, so the checks hold on any
 * run day. The helpers open, row and count keep activity setup, list layout and item counting in
 * one place.
 */
package com.jalbedor.ui.assistant;

import static com.jalbedor.TestSupport.idle;
import static com.jalbedor.TestSupport.text;
import static com.jalbedor.TestSupport.nextStarted;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.jalbedor.R;
import com.jalbedor.TestSupport;
import com.jalbedor.model.DateUtils;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp")
public class AssistantToolsTest {
    private MovementRecordStorage storage;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        // Fetched for the application after reset, so tests can seed and read saved records.
        storage = MovementRecordStorage.getInstance(RuntimeEnvironment.getApplication());
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // Builds the activity through setup, then drains the looper so posted work has run before
        // views are read.
        T activity = Robolectric.buildActivity(screen).setup().get();
        idle();
        return activity;
    }

    private static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        // RecyclerView creates view holders only after a layout pass. Measuring at an exact
        // 1080×4000 px and laying out binds enough rows for the positions used here; without it,
        // findViewHolderForAdapterPosition would return null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 4000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static int count(Activity activity, int listId) {
        // Counts adapter items rather than laid-out children. It needs no layout pass and includes
        // rows that are off screen.
        return ((RecyclerView) activity.findViewById(listId)).getAdapter().getItemCount();
    }

    private static String day(Calendar calendar, String pattern) {
        // Formats with the default locale, so weekday names from pattern E come out in the run's
        // locale.
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(calendar.getTime());
    }

    @Test
    public void gridOpensEachToolWithItsOwnTint() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rb_assistant).performClick();
        idle();
        RecyclerView grid = main.findViewById(R.id.rv_tools);
        Class<?>[] screens = {DueDateActivity.class, ContractionActivity.class, ChecklistActivity.class, CycleActivity.class,
                WeightActivity.class, CheckupActivity.class, DiaryActivity.class, KnowledgeActivity.class};
        // The grid must show exactly eight tiles in the order of screens, and tile i must start
        // screens[i].
        assertEquals(8, grid.getChildCount());
        for (int i = 0; i < screens.length; i++) {
            grid.getChildAt(i).performClick();
            assertEquals(screens[i].getName(), nextStarted(main));
        }
        View dueDateIcon = (View) grid.getChildAt(0).findViewById(R.id.tv_icon).getParent();
        View contractionIcon = (View) grid.getChildAt(1).findViewById(R.id.tv_icon).getParent();
        // Each tool's icon background is a GradientDrawable on the icon's parent with its own
        // tint. The exact ARGB values are pinned here, and so is the icon text colour.
        assertEquals(0x2026A69A, ((GradientDrawable) dueDateIcon.getBackground()).getColor().getDefaultColor());
        assertEquals(0x205C6BC0, ((GradientDrawable) contractionIcon.getBackground()).getColor().getDefaultColor());
        assertEquals(0xFF333333, ((TextView) grid.getChildAt(0).findViewById(R.id.tv_icon)).getCurrentTextColor());
        // After the page view is rebuilt, the new grid still holds all eight tools.
        TestSupport.recreatePageView(main);
        assertEquals(8, ((RecyclerView) main.findViewById(R.id.rv_tools)).getAdapter().getItemCount());
    }

    @Test
    public void dueDateFollowsThePickedDateAndComesBack() {
        // Worked example: a last period 100 days ago puts the due date 280 days later, so 180 days
        // remain. 100 days is 14 weeks and 2 days, which matches the week and day labels.
        Calendar lastPeriod = Calendar.getInstance();
        lastPeriod.add(Calendar.DAY_OF_MONTH, -100);
        Calendar due = (Calendar) lastPeriod.clone();
        due.add(Calendar.DAY_OF_MONTH, 280);
        DueDateActivity screen = open(DueDateActivity.class);
        ((DatePicker) screen.findViewById(R.id.date_picker)).updateDate(lastPeriod.get(Calendar.YEAR),
                lastPeriod.get(Calendar.MONTH), lastPeriod.get(Calendar.DAY_OF_MONTH));
        // Updating the picker alone refreshes the labels; no button press is needed.
        assertEquals(day(due, "yyyy年MM月dd日 E"), text(screen, R.id.tv_due_date));
        assertEquals("还有 180 天", text(screen, R.id.tv_days_remaining));
        assertEquals("14", text(screen, R.id.tv_pregnancy_week));
        assertEquals("2", text(screen, R.id.tv_pregnancy_day));

        // A fresh screen shows the same due date, so the picked date was saved and restored.
        DueDateActivity again = open(DueDateActivity.class);
        assertEquals(day(due, "yyyy年MM月dd日 E"), text(again, R.id.tv_due_date));
        assertEquals("还有 180 天", text(again, R.id.tv_days_remaining));
    }

    @Test
    public void contractionsListNewestFirstWithIntervalAndClear() throws Exception {
        ContractionActivity screen = open(ContractionActivity.class);
        Button record = screen.findViewById(R.id.btn_record);
        // The button toggles: the first press starts a contraction and the second ends it, as the
        // status text shows.
        record.performClick();
        assertEquals("宫缩中…", text(screen, R.id.tv_status));
        record.performClick();
        assertEquals("等待宫缩", text(screen, R.id.tv_status));

        // The first one started six minutes ago.
        List<MovementRecordStorage.StoredContraction> stored = storage.loadContractions();
        // The same formatter parses and re-formats, so its zone cancels out. Subtracting 6 × 60 ×
        // 1000 = 360000 ms moves the stored start back exactly six minutes.
        SimpleDateFormat iso = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        stored.get(0).startTime = iso.format(iso.parse(stored.get(0).startTime).getTime() - 6 * 60 * 1000L);
        storage.saveContractions(stored);

        // Reopening makes the screen load the edited record, so the contraction recorded now
        // starts six minutes after the first.
        screen = open(ContractionActivity.class);
        record = screen.findViewById(R.id.btn_record);
        record.performClick();
        record.performClick();
        assertEquals(2, count(screen, R.id.rv_contractions));
        View newest = row(screen, R.id.rv_contractions, 0);
        // The newest contraction sits at position 0 and is labelled #1. Only it shows an interval;
        // the older row hides its interval.
        assertEquals("#1", text(newest, R.id.tv_index));
        assertEquals("间隔 6分", text(newest, R.id.tv_interval));
        assertEquals(View.GONE, row(screen, R.id.rv_contractions, 1).findViewById(R.id.tv_interval).getVisibility());
        assertEquals(2, storage.loadContractions().size());

        // Clear empties the list, shows the empty label and wipes storage.
        screen.findViewById(R.id.tv_clear).performClick();
        assertEquals(0, count(screen, R.id.rv_contractions));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_no_records).getVisibility());
        assertTrue(storage.loadContractions().isEmpty());
    }

    @Test
    public void checklistFiltersTicksRestoresAndResets() {
        ChecklistActivity screen = open(ChecklistActivity.class);
        // All 32 items show before any filter, and the tab bar has four tabs.
        assertEquals(32, count(screen, R.id.rv_items));
        LinearLayout tabs = screen.findViewById(R.id.ll_tabs);
        assertEquals(4, tabs.getChildCount());
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Picks the tab by its label rather than by its index.
            if (((TextView) tabs.getChildAt(i)).getText().toString().equals("证件")) tabs.getChildAt(i).performClick();
        }
        // That tab holds 6 items. Ticking the first gives 1/6 and a progress bar value of 1, so
        // progress is counted within the filtered tab.
        assertEquals(6, count(screen, R.id.rv_items));
        View box = row(screen, R.id.rv_items, 0).findViewById(R.id.checkbox);
        assertEquals(View.VISIBLE, box.getVisibility());
        // Comparing constant states checks that the box uses the bg_checkbox resource, not that it
        // is the same drawable instance.
        assertEquals(screen.getDrawable(R.drawable.bg_checkbox).getConstantState(), box.getBackground().getConstantState());
        row(screen, R.id.rv_items, 0).performClick();
        assertEquals("已完成 1/6", text(screen, R.id.tv_progress));
        assertEquals(1, ((ProgressBar) screen.findViewById(R.id.progress_bar)).getProgress());

        // Reopened, the screen is back on all 32 items and still shows one ticked. Ticks persist,
        // but the tab choice does not.
        screen = open(ChecklistActivity.class);
        assertEquals("已完成 1/32", text(screen, R.id.tv_progress));
        assertEquals(View.VISIBLE, row(screen, R.id.rv_items, 0).findViewById(R.id.tv_check).getVisibility());
        // Reset asks for confirmation, and the positive button clears every tick.
        screen.findViewById(R.id.tv_reset).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("已完成 0/32", text(screen, R.id.tv_progress));
    }

    @Test
    public void cycleBoundsAndCalculation() {
        CycleActivity screen = open(CycleActivity.class);
        // Thirty presses run past both ends: cycle length stops at 21 and 40, and period length at
        // 3 and 10.
        for (int i = 0; i < 30; i++) {
            screen.findViewById(R.id.btn_cycle_minus).performClick();
            screen.findViewById(R.id.btn_period_minus).performClick();
        }
        assertEquals("21", text(screen, R.id.tv_cycle_length));
        assertEquals("3", text(screen, R.id.tv_period_length));
        for (int i = 0; i < 30; i++) {
            screen.findViewById(R.id.btn_cycle_plus).performClick();
            screen.findViewById(R.id.btn_period_plus).performClick();
        }
        assertEquals("40", text(screen, R.id.tv_cycle_length));
        assertEquals("10", text(screen, R.id.tv_period_length));

        // Next period = today + cycle length (40 days). Ovulation = next period − 14 days, which
        // is today + 26.
        screen.findViewById(R.id.btn_calculate).performClick();
        Calendar next = Calendar.getInstance();
        next.add(Calendar.DAY_OF_MONTH, 40);
        Calendar ovulation = (Calendar) next.clone();
        ovulation.add(Calendar.DAY_OF_MONTH, -14);
        assertEquals(day(next, "M月d日"), text(screen, R.id.tv_next_period));
        assertEquals(day(ovulation, "M月d日"), text(screen, R.id.tv_ovulation));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.ll_result).getVisibility());
    }

    private static void addWeight(Activity screen, String weight, String note) {
        // Fills the add-weight dialog and confirms. The dialog is taken as the latest one shown,
        // so no other dialog may open in between.
        screen.findViewById(R.id.btn_add_weight).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_weight)).setText(weight);
        ((EditText) dialog.findViewById(R.id.et_note)).setText(note);
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void weightKeepsOneRecordADayWithTheLatestOnTop() {
        WeightActivity screen = open(WeightActivity.class);
        // With an empty weight, the dialog stays open and nothing is stored.
        addWeight(screen, "", "");
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals(0, count(screen, R.id.rv_weights));

        addWeight(screen, "60.5", "早上");
        assertEquals("60.5 kg", text(screen, R.id.tv_weight));
        assertEquals("早上", text(row(screen, R.id.rv_weights, 0), R.id.tv_note));
        // A second entry on the same day replaces the first: 61 is shown as 61.0 kg, and the list
        // and storage each hold one record.
        addWeight(screen, "61", "");
        assertEquals("61.0 kg", text(screen, R.id.tv_weight));
        assertEquals(1, count(screen, R.id.rv_weights));
        assertEquals(1, storage.loadWeightRecords().size());
    }

    private static void addCheckup(Activity screen, String title, Calendar date) {
        // Fills the add-checkup dialog with a title and a date set on its picker, then confirms.
        screen.findViewById(R.id.btn_add).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.et_title)).setText(title);
        ((DatePicker) dialog.findViewById(R.id.date_picker)).updateDate(date.get(Calendar.YEAR),
                date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH));
        dialog.findViewById(R.id.btn_confirm).performClick();
    }

    @Test
    public void checkupsShowTheNextOneAndCompletePastOnes() {
        CheckupActivity screen = open(CheckupActivity.class);
        Calendar inThreeDays = Calendar.getInstance();
        inThreeDays.add(Calendar.DAY_OF_MONTH, 3);
        Calendar lastWeek = Calendar.getInstance();
        lastWeek.add(Calendar.DAY_OF_MONTH, -7);

        // A title of one space is refused with a toast instead of being saved.
        addCheckup(screen, " ", inThreeDays);
        assertEquals("请填写产检名称", ShadowToast.getTextOfLatestToast());
        addCheckup(screen, "NT检查", inThreeDays);
        assertEquals("NT检查", text(screen, R.id.tv_checkup_title));
        // With one checkup three days away, it is the next one and the countdown reads 3.
        assertEquals("3", text(screen, R.id.tv_days));
        addCheckup(screen, "血常规", Calendar.getInstance());
        assertEquals("血常规", text(screen, R.id.tv_checkup_title));
        // A checkup today takes over as next. The countdown reads 今天 and the day suffix hides.
        assertEquals("今天", text(screen, R.id.tv_days));
        assertEquals(View.GONE, screen.findViewById(R.id.tv_days_suffix).getVisibility());
        addCheckup(screen, "建档", lastWeek);
        // The checkup from a week ago is listed first and is already checked as completed.
        assertEquals(3, count(screen, R.id.rv_checkups));
        assertTrue(((CheckBox) row(screen, R.id.rv_checkups, 0).findViewById(R.id.checkbox)).isChecked());
        assertEquals("已完成", text(row(screen, R.id.rv_checkups, 0), R.id.tv_status));

        ((CheckBox) row(screen, R.id.rv_checkups, 1).findViewById(R.id.checkbox)).setChecked(true);
        // Ticking today's checkup completes it. The one three days away becomes next again, the
        // suffix returns and storage marks it completed.
        idle();
        assertEquals("NT检查", text(screen, R.id.tv_checkup_title));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.tv_days_suffix).getVisibility());
        assertTrue(storage.loadCheckupRecords().stream().filter(r -> r.title.equals("血常规")).findFirst().get().isCompleted);
    }

    @Test
    public void diaryIgnoresBlankSavesWithMoodAndEditsInPlace() {
        DiaryActivity screen = open(DiaryActivity.class);
        // The FAB opens the write pane. Saving whitespace-only text keeps the pane open and adds
        // nothing.
        screen.findViewById(R.id.fl_fab).performClick();
        EditText content = screen.findViewById(R.id.et_content);
        content.setText("   ");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(View.VISIBLE, screen.findViewById(R.id.sv_write).getVisibility());
        assertEquals(0, count(screen, R.id.rv_diary));

        ((ViewGroup) screen.findViewById(R.id.ll_moods)).getChildAt(1).performClick();
        // Mood index 1 is chosen before saving. The entry shows that mood's emoji and label, and
        // today's date as 今天.
        content.setText("今天胎动很多");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals("📝 1 篇日记", text(screen, R.id.tv_diary_count));
        View entry = row(screen, R.id.rv_diary, 0);
        assertEquals("😢", text(entry, R.id.tv_mood));
        assertEquals("难过", text(entry, R.id.tv_mood_label));
        assertEquals("今天", text(entry, R.id.tv_date));

        // Tapping the entry loads its text back into the editor. Saving then updates that entry in
        // place, so the count stays at one.
        entry.performClick();
        assertEquals("今天胎动很多", content.getText().toString());
        content.setText("改过了");
        screen.findViewById(R.id.btn_save).performClick();
        assertEquals(1, count(screen, R.id.rv_diary));
        assertEquals("改过了", text(row(screen, R.id.rv_diary, 0), R.id.tv_content));
    }

    @Test
    public void knowledgeCardsExpandAndCollapse() {
        KnowledgeActivity screen = open(KnowledgeActivity.class);
        // There are five cards. A tap expands the first into lines starting with "• ", and a
        // second tap hides them.
        assertEquals(5, count(screen, R.id.rv_knowledge));
        row(screen, R.id.rv_knowledge, 0).performClick();
        idle();
        // The row is fetched again after idling instead of reusing the earlier view.
        LinearLayout details = row(screen, R.id.rv_knowledge, 0).findViewById(R.id.ll_details);
        assertEquals(View.VISIBLE, details.getVisibility());
        assertTrue(details.getChildCount() > 0);
        assertTrue(((TextView) details.getChildAt(0)).getText().toString().startsWith("• "));
        row(screen, R.id.rv_knowledge, 0).performClick();
        idle();
        assertEquals(View.GONE, row(screen, R.id.rv_knowledge, 0).findViewById(R.id.ll_details).getVisibility());
    }
}
