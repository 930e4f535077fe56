/*
 * Immutable holder for one string message, set once at construction.
 */
package com.jalbedor.lib.bean;

public class EventMessage {
    private final String message;

    public EventMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
