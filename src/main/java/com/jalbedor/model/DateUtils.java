/*
 * Static helpers for pregnancy dates: week and day counts since a last-period date, a due date 280
 * days later, days remaining, and fixed-pattern text for dates, times, durations and weekdays.
 * Each formatter is created per call, so no SimpleDateFormat is shared between threads.
 */
package com.jalbedor.model;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {
    
    public static class WeekInfo {
        public int weeks;
        public int days;
        
        public WeekInfo(int weeks, int days) {
            this.weeks = weeks;
            this.days = days;
        }
    }
    
    /**
     * Null dates become now, so a missing start date yields 0 weeks 0 days. Days are whole
     * 86,400,000 ms spans, truncated, so 45 days gives 6 weeks 3 days; a start after the current
     * date gives negative values.
     */
    public static WeekInfo calculatePregnancyWeek(Date lastPeriodDate, Date currentDate) {
        if (lastPeriodDate == null) {
            lastPeriodDate = new Date();
        }
        
        if (currentDate == null) {
            currentDate = new Date();
        }
        
        long diffTime = currentDate.getTime() - lastPeriodDate.getTime();
        long diffDays = diffTime / (1000 * 60 * 60 * 24);
        
        int weeks = (int) (diffDays / 7);
        int days = (int) (diffDays % 7);
        
        return new WeekInfo(weeks, days);
    }
    
    public static Date calculateDueDate(Date lastPeriodDate) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(lastPeriodDate);
        // Adds 280 calendar days (40 weeks) through Calendar, so month lengths are handled.
        calendar.add(Calendar.DAY_OF_MONTH, 280);
        return calendar.getTime();
    }
    
    /**
     * dueDate must not be null; the result truncates toward zero, so 36 hours left counts as 1.
     */
    public static int daysUntilDue(Date dueDate, Date currentDate) {
        if (currentDate == null) {
            currentDate = new Date();
        }
        
        long diffTime = dueDate.getTime() - currentDate.getTime();
        return (int) (diffTime / (1000 * 60 * 60 * 24));
    }
    
    public static String formatDateMMDD(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        return sdf.format(date);
    }
    
    public static String formatDateFull(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
        return sdf.format(date);
    }
    
    public static String formatDateISO(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(date);
    }
    
    public static String formatTimeHHMM(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
        return sdf.format(date);
    }
    
    /**
     * Splits the seconds into minutes and a remainder, so 125 gives 02:05; minutes are not capped
     * at 59.
     */
    public static String formatDuration(int seconds) {
        int mins = seconds / 60;
        int secs = seconds % 60;
        return String.format(Locale.getDefault(), "%02d:%02d", mins, secs);
    }
    
    public static String getWeekday(Date date) {
        String[] weekdays = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, hence the minus one into an array
        // that starts at Sunday.
        return weekdays[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }
    
    public static String getMonthYearString(Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy年M月", Locale.getDefault());
        return sdf.format(date);
    }
}
