package com.jalbedor.model;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 胎动计数会话
 */
public class MovementSession implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /** 有效胎动确认时间间隔（5分钟） */
    public static final int VALID_MOVEMENT_INTERVAL_MS = 300000;
    
    public String id;
    public long startTime;
    public Long endTime;
    public int targetCount;   // 目标次数
    public int actualCount;   // 总次数（包含无效）
    public int validCount;    // 有效胎动次数
    public long lastValidTime; // 上次有效胎动时间，0 表示尚无或已撤销
    public float averageStrength;
    public String notes;
    public boolean isActive;
    
    public MovementSession() {
        this.id = String.valueOf(System.currentTimeMillis());
        this.targetCount = 10;
        this.actualCount = 0;
        this.validCount = 0;
        this.lastValidTime = 0;
        this.averageStrength = 0;
        this.notes = "";
        this.isActive = false;
    }
    
    public MovementSession(int targetCount) {
        this();
        this.targetCount = targetCount;
        this.isActive = false;
        this.lastValidTime = 0;
    }
    
    /**
     * 检查当前是否可以记为有效胎动
     * @return true 表示可以记为有效胎动
     */
    public boolean isValidMovement() {
        // A lastValidTime of 0 means no valid movement yet, or the newest was undone, so the next
        // one always counts. Otherwise a movement is valid once at least 300000 ms (5 minutes)
        // have passed since the last valid one, and exactly 5 minutes is enough.
        long now = System.currentTimeMillis();
        
        // 第一次胎动
        if (lastValidTime == 0) {
            return true;
        }
        
        // 间隔检查
        return (now - lastValidTime) >= VALID_MOVEMENT_INTERVAL_MS;
    }
    
    /**
     * 获取距离下一次有效胎动还需等待的秒数
     * @return >0 表示还需等待的秒数，0 表示可以立即添加
     */
    public int getSecondsUntilNextValid() {
        if (lastValidTime == 0) return 0;
        long elapsed = System.currentTimeMillis() - lastValidTime;
        long remaining = VALID_MOVEMENT_INTERVAL_MS - elapsed;
        // This rounds up so a part second still shows as 1. For example, 299001 ms elapsed leaves
        // 999 ms, which shows as 1.
        return remaining > 0 ? (int) Math.ceil(remaining / 1000.0) : 0;
    }
    
    /**
     * 记录一次胎动并更新平均强度
     * @return true 表示该胎动记为有效
     */
    public boolean addMovement(int strength) {
        actualCount++;
        if (actualCount == 1) {
            averageStrength = strength;
        } else {
            // This is a running mean over every tap, valid or not. A mean of 4 over 2 taps plus a
            // strength of 7 gives (4*2+7)/3 = 5.
            averageStrength = (averageStrength * (actualCount - 1) + strength) / actualCount;
        }
        
        // The check reads lastValidTime before it is moved to now, so the 5-minute window runs
        // from the previous valid tap. An invalid tap never restarts it.
        if (isValidMovement()) {
            validCount++;
            lastValidTime = System.currentTimeMillis();
            return true;
        }
        return false;
    }
    
    /**
     * 撤销一次记录，同时回退有效次数
     * @param wasValid 该条记录是否为有效次
     * @return true 表示撤销成功
     */
    public boolean undoMovement(boolean wasValid) {
        // Undo leaves averageStrength as it is. validCount never goes below 0. Undoing a valid tap
        // clears lastValidTime: the valid tap before it lies at least 5 minutes back, so the next
        // tap counts.
        if (actualCount > 0) {
            actualCount--;
            if (wasValid) {
                validCount = Math.max(0, validCount - 1);
                lastValidTime = 0;
            }
            return true;
        }
        return false;
    }
    
    public int getDuration() {
        // While endTime is null the session is still running, so the duration is measured up to
        // now, in whole seconds.
        return (int) (((endTime != null ? endTime : System.currentTimeMillis()) - startTime) / 1000);
    }
    
    public boolean isGoalReached() {
        // Every tap counts toward the target, valid or not.
        return actualCount >= targetCount;
    }
    
    public String getDateString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        return sdf.format(new Date(startTime));
    }
    
    public String getStartTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        return sdf.format(new Date(startTime));
    }
    
    public String getEndTimeString() {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.getDefault());
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
        long end = endTime != null ? endTime : System.currentTimeMillis();
        return sdf.format(new Date(end));
    }
}
