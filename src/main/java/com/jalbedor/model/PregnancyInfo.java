/*
 * Derives pregnancy progress from two dates: whole weeks and leftover days since the last period,
 * days left until the due date, and a due date 280 days after a given period start; a null date
 * makes each getter return 0.
 */
package com.jalbedor.model;

import java.util.Calendar;
import java.util.Date;

public class PregnancyInfo {
    public String babyName = "宝宝";
    public Date lastPeriodDate;   // 末次月经
    public Date dueDate;          // 预产期
    
    public int getCurrentWeek() {
        if (lastPeriodDate == null) return 0;
        Date now = new Date();
        long diff = now.getTime() - lastPeriodDate.getTime();
        // Integer division truncates, so 45 days elapsed gives week 6 here and day 3 in
        // getCurrentDay.
        return (int) (diff / (24 * 60 * 60 * 1000) / 7);  // 已怀孕周数
    }
    
    public int getCurrentDay() {
        if (lastPeriodDate == null) return 0;
        Date now = new Date();
        long diff = now.getTime() - lastPeriodDate.getTime();
        return (int) ((diff / (24 * 60 * 60 * 1000)) % 7);   // 额外天数
    }
    
    public int getDaysUntilDue() {
        if (dueDate == null) return 0;
        Date now = new Date();
        // The result turns negative once the due date has passed.
        return (int) ((dueDate.getTime() - now.getTime()) / (24 * 60 * 60 * 1000));
    }
    
    // 根据末次月经计算预产期（280天）
    public static Date calculateDueDate(Date lastPeriod) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(lastPeriod);
        cal.add(Calendar.DAY_OF_MONTH, 280);
        return cal.getTime();
    }
}
