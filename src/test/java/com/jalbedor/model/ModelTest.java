/*
 * Tests the model layer under Robolectric: date arithmetic and text formats, pregnancy progress,
 * movement sessions and contractions, the default checklist, and the storage, settings and
 * feedback singletons. Each test starts with TestSupport.reset, so every singleton is built
 * afresh.
 */
package com.jalbedor.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.jalbedor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private Context context;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
        context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void dateRulesAndFormats() {
        Date march1 = new GregorianCalendar(2024, Calendar.MARCH, 1).getTime();
        // From 1 March to 6 December 2024 is 280 days (30 more in March, then April to November,
        // then 6), so the due date is the last period plus 280 days.
        Date due = DateUtils.calculateDueDate(march1);
        assertEquals("2024年12月06日", DateUtils.formatDateFull(due));
        assertEquals(due, PregnancyInfo.calculateDueDate(march1));
        // 45 days split into 6 whole weeks (42 days) and 3 days.
        DateUtils.WeekInfo week = DateUtils.calculatePregnancyWeek(march1, new Date(march1.getTime() + 45 * DAY));
        assertEquals(6, week.weeks);
        assertEquals(3, week.days);
        // Null dates give zero weeks rather than an exception.
        assertEquals(0, DateUtils.calculatePregnancyWeek(null, null).weeks);
        // A due date 36 hours after the reference counts as 1 day: 1.5 is cut down, not rounded
        // up.
        assertEquals(1, DateUtils.daysUntilDue(new Date(march1.getTime() + 36 * 60 * 60 * 1000L), march1));
        // 125 s is 2 min 5 s; 3700 s shows as 61:40, so minutes are not carried into hours.
        assertEquals("02:05", DateUtils.formatDuration(125));
        assertEquals("61:40", DateUtils.formatDuration(3700));
        assertEquals("03-01", DateUtils.formatDateMMDD(march1));
        assertEquals("2024-03-01", DateUtils.formatDateISO(march1));
        // The calendar date is built at local midnight, which gives 00:00; 1 March 2024 was a
        // Friday.
        assertEquals("00:00", DateUtils.formatTimeHHMM(march1));
        assertEquals("周五", DateUtils.getWeekday(march1));
        assertEquals("2024年3月", DateUtils.getMonthYearString(march1));
    }

    @Test
    public void pregnancyInfoCountsFromTheLastPeriod() {
        PregnancyInfo info = new PregnancyInfo();
        // A new PregnancyInfo with no dates reports zero instead of throwing.
        assertEquals(0, info.getCurrentWeek());
        assertEquals(0, info.getDaysUntilDue());
        // The extra second keeps the span just past 45 days even if the clock moves between this
        // line and the check.
        info.lastPeriodDate = new Date(System.currentTimeMillis() - 45 * DAY - 1000);
        info.dueDate = new Date(System.currentTimeMillis() + 36 * 60 * 60 * 1000L);
        assertEquals(6, info.getCurrentWeek());
        assertEquals(3, info.getCurrentDay());
        assertEquals(1, info.getDaysUntilDue());
    }

    @Test
    public void sessionWindowUndoGoalAndDuration() {
        MovementSession session = new MovementSession(2);
        session.startTime = System.currentTimeMillis() - 61500;
        // Only the first tap counts as valid; the second falls inside the waiting window. Both
        // strengths go into the average: (4 + 1) / 2 = 2.5.
        assertTrue(session.addMovement(4));
        assertFalse(session.addMovement(1));
        assertEquals(2.5f, session.averageStrength, 0f);
        // Right after a valid tap, the full 300-second window remains.
        assertEquals(300, session.getSecondsUntilNextValid());
        assertTrue(session.isGoalReached());
        // Moving the last valid time back by one full interval makes the next tap valid again.
        session.lastValidTime -= MovementSession.VALID_MOVEMENT_INTERVAL_MS;
        assertTrue(session.isValidMovement());
        // Two undos flagged true bring validCount down to 0; a third undo, flagged false, returns
        // false.
        assertTrue(session.undoMovement(true));
        assertTrue(session.undoMovement(true));
        assertEquals(0, session.validCount);
        assertFalse(session.undoMovement(false));
        // 61,500 ms is cut down to 61 whole seconds, both for the session and for the contraction
        // below.
        assertEquals(61, session.getDuration());

        Contraction contraction = new Contraction();
        contraction.startTime = 0;
        contraction.endTime = 61500L;
        assertEquals(61, contraction.getDuration());
    }

    @Test
    public void defaultChecklistAndItemKeys() {
        List<ChecklistItem> list = DefaultChecklist.getDefaultList();
        // 32 items with keys of the form name|category; sortOrder runs from 1 to 32 and no item
        // starts checked.
        assertEquals(32, list.size());
        assertEquals("身份证|证件", ChecklistItem.getKey(list.get(0)));
        assertEquals("月子服 (2-3套)|妈妈用品", ChecklistItem.getKey(list.get(6)));
        assertEquals("洗衣皂/液|宝宝用品", ChecklistItem.getKey(list.get(31)));
        for (int i = 0; i < list.size(); i++) {
            assertEquals(i + 1, list.get(i).sortOrder);
            assertFalse(list.get(i).isChecked);
        }
    }

    @Test
    public void storageKeepsEachListAndClearAllOnlyMovements() throws Exception {
        MovementRecordStorage storage = MovementRecordStorage.getInstance(context);
        MovementSession session = new MovementSession(10);
        session.startTime = System.currentTimeMillis();
        session.isActive = true;
        session.actualCount = 4;
        storage.saveSession(session);
        storage.saveInProgressSession(session);
        storage.saveContractions(Collections.singletonList(new MovementRecordStorage.StoredContraction()));
        storage.saveChecklist(Collections.singletonList(new MovementRecordStorage.StoredChecklistItem()));
        storage.saveWeightRecords(Collections.singletonList(new MovementRecordStorage.StoredWeightRecord()));
        storage.saveCheckupRecords(Collections.singletonList(new MovementRecordStorage.StoredCheckupRecord()));
        storage.saveDiaryEntries(Collections.singletonList(new MovementRecordStorage.StoredDiaryEntry()));
        Date march1 = new GregorianCalendar(2024, Calendar.MARCH, 1).getTime();
        storage.saveLastPeriodDate(march1);

        // clearAll is followed by reset, so the next getInstance reloads from preferences. Only
        // the saved sessions are gone; the in-progress session, every other list and the period
        // date all survive.
        storage.clearAll();
        TestSupport.reset();
        storage = MovementRecordStorage.getInstance(context);
        assertEquals(0, storage.getRecordCount());
        assertEquals(4, storage.loadInProgressSession().actualCount);
        assertEquals(1, storage.loadContractions().size());
        assertEquals(1, storage.loadChecklist().size());
        assertEquals(1, storage.loadWeightRecords().size());
        assertEquals(1, storage.loadCheckupRecords().size());
        assertEquals(1, storage.loadDiaryEntries().size());
        assertEquals(march1, storage.loadLastPeriodDate());
        // Saving null removes the in-progress session.
        storage.saveInProgressSession(null);
        assertNull(storage.loadInProgressSession());
    }

    @Test
    public void unreadableSessionOrDateLoadsAsNothing() {
        // Writes values that cannot be parsed straight into the storage's preference file; loading
        // them gives null instead of throwing.
        context.getSharedPreferences("movement_records_prefs", Context.MODE_PRIVATE).edit()
                .putString("in_progress_session", "{not json").putString("last_selected_due_date", "soon").commit();
        MovementRecordStorage storage = MovementRecordStorage.getInstance(context);
        assertNull(storage.loadInProgressSession());
        assertNull(storage.loadLastPeriodDate());
    }

    @Test
    public void settingsDefaultKeepAndClearAllButPrivacy() {
        AppSettingsStorage settings = AppSettingsStorage.getInstance(context);
        // By default haptics, sound and personalized ads are on and privacy consent is off.
        assertTrue(settings.loadHapticFeedback() && settings.loadSoundEffect() && settings.loadPersonalizedAd());
        assertFalse(settings.loadPrivacyAgreed());
        settings.saveHapticFeedback(false);
        settings.saveSoundEffect(false);
        settings.savePersonalizedAd(false);
        settings.savePrivacyAgreed(true);
        assertFalse(settings.loadHapticFeedback() || settings.loadSoundEffect() || settings.loadPersonalizedAd());
        // clearUserData restores every default except the privacy consent, which stays agreed.
        settings.clearUserData();
        assertTrue(settings.loadHapticFeedback() && settings.loadSoundEffect() && settings.loadPersonalizedAd());
        assertTrue(settings.loadPrivacyAgreed());
    }

    @Test
    public void feedbackNeverThrows() {
        // Loading, triggering and releasing in any order, including a second release and use after
        // release, must not throw.
        FeedbackHelper helper = FeedbackHelper.getInstance(context);
        helper.loadSound(0x7f000000);
        helper.triggerHaptic();
        helper.triggerSound();
        helper.release();
        helper.release();
        helper.loadSound(0x7f000000);
        helper.triggerSound();
    }
}
