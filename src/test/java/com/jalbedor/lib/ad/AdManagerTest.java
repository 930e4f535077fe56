/*
 * Tests AdManager's audit-time check and the ad-free periods earned from rewarded videos, using
 * the real clock and preferences cleared by TestSupport.reset.
 */
package com.jalbedor.lib.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.TestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {
    private static final long HOUR = 60 * 60 * 1000L;

    @Before
    public void setUp() throws Exception {
        TestSupport.reset();
    }

    /**
     * Formats now plus the offset in the pattern that isOverAuditTime parses; minutes are dropped,
     * so hour(0) means the start of the current hour, which has already begun.
     */
    private static String hour(long offset) {
        return new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA).format(new Date(System.currentTimeMillis() + offset));
    }

    @Test
    public void auditTimeIsOverOnceItsHourHasBegun() {
        assertTrue(AdManager.isOverAuditTime(hour(0)));
        assertFalse(AdManager.isOverAuditTime(hour(2 * HOUR)));
        assertFalse(AdManager.isOverAuditTime("soon"));
    }

    @Test
    public void videosGiveAnHourEachAndADayFromTheThird() {
        assertFalse(AdManager.isAdFree());
        AdManager.onAdWatched();
        long until = SPStaticUtils.getLong("ad_free_until");
        assertTrue(AdManager.isAdFree());
        // The first video gives exactly one hour; the one-minute margin allows for the clock
        // moving between onAdWatched and this check.
        assertTrue(until > System.currentTimeMillis() + HOUR - 60000 && until <= System.currentTimeMillis() + HOUR);
        AdManager.onAdWatched();
        AdManager.onAdWatched();
        assertEquals(3, AdManager.getTodayAdCount());
        assertTrue(SPStaticUtils.getLong("ad_free_until") > System.currentTimeMillis() + 23 * HOUR);

        // Marking the stored count as another day's resets it to zero. The 24-hour period from the
        // third video is kept, because onAdWatched never replaces a longer end time with a shorter
        // one.
        SPStaticUtils.put("ad_watch_day", "2000-01-01");
        assertEquals(0, AdManager.getTodayAdCount());
        AdManager.onAdWatched();
        assertEquals(1, AdManager.getTodayAdCount());
        assertTrue(SPStaticUtils.getLong("ad_free_until") > System.currentTimeMillis() + 23 * HOUR);
    }
}
