package com.jalbedor.common;

public class CommConstant {
    /** Set when the app is started by a broadcast; MainActivity then goes to the splash first. */
    public static boolean IS_POWERRECEIVER = false;
}
