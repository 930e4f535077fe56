package com.jalbedor.lib.ad;

import com.blankj.utilcode.util.SPStaticUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Whether ads may show: never while the app is under review (isAdFree, set at the start) or during
 * an ad-free period earned by watching rewarded videos.
 */
public class AdManager {
    private static final String KEY_AD_FREE_UNTIL = "ad_free_until";
    private static final String KEY_WATCH_DAY = "ad_watch_day";
    private static final String KEY_WATCH_COUNT = "ad_watch_count";
    private static final long HOUR = 60 * 60 * 1000L;

    /** Set while the app is under review: no ads at all. */
    public static boolean isAdFree = false;

    public static boolean isAdFree() {
        return isAdFree || System.currentTimeMillis() < SPStaticUtils.getLong(KEY_AD_FREE_UNTIL, 0);
    }

    /**
     * @param time "yyyy年MM月dd日HH时"
     * @return true once that hour has begun; false for a time that cannot be read
     */
    public static boolean isOverAuditTime(String time) {
        try {
            Date audit = new SimpleDateFormat("yyyy年MM月dd日HH时", Locale.CHINA).parse(time);
            return System.currentTimeMillis() >= audit.getTime();
        } catch (ParseException e) {
            return false;
        }
    }

    /** Rewarded videos watched today. */
    public static int getTodayAdCount() {
        return today().equals(SPStaticUtils.getString(KEY_WATCH_DAY)) ? SPStaticUtils.getInt(KEY_WATCH_COUNT, 0) : 0;
    }

    /**
     * Counts a watched rewarded video: one hour without ads, or 24 hours from the third video of
     * a day. A longer period already running is kept.
     */
    public static void onAdWatched() {
        int count = getTodayAdCount() + 1;
        SPStaticUtils.put(KEY_WATCH_DAY, today());
        SPStaticUtils.put(KEY_WATCH_COUNT, count);
        long until = System.currentTimeMillis() + (count >= 3 ? 24 : 1) * HOUR;
        SPStaticUtils.put(KEY_AD_FREE_UNTIL, Math.max(until, SPStaticUtils.getLong(KEY_AD_FREE_UNTIL, 0)));
    }

    private static String today() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }
}
