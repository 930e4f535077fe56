/*
 * Holds one recorded movement: its session id, time, strength and validity flag. Both constructors
 * set the id from the millisecond clock and leave timestamp at 0.
 */
package com.jalbedor.model;

public class MovementEvent {
    public String id;
    public String sessionId;
    public long timestamp;
    public int strength;
    public boolean isValid;

    public MovementEvent() {
        this.id = String.valueOf(System.currentTimeMillis());
    }

    public MovementEvent(String sessionId, int strength, boolean isValid) {
        this.id = String.valueOf(System.currentTimeMillis());
        this.sessionId = sessionId;
        this.strength = strength;
        this.isValid = isValid;
    }
}
