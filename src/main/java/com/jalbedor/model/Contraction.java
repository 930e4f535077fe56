/*
 * Records one contraction with a start in epoch milliseconds, an optional end and an interval; the
 * id comes from the clock.
 */
package com.jalbedor.model;

import java.io.Serializable;

public class Contraction implements Serializable {
    private static final long serialVersionUID = 1L;
    
    public String id;
    public long startTime;
    public Long endTime;
    public int interval;

    public Contraction() {
        this.id = String.valueOf(System.currentTimeMillis());
    }

    /**
     * Gives whole seconds, truncated; while endTime is null it counts up to now, so a start 90,500
     * ms ago gives 90.
     */
    public int getDuration() {
        long end = endTime != null ? endTime : System.currentTimeMillis();
        return (int) ((end - startTime) / 1000);
    }
}
