/*
 * Stand-in for the GDT (Tencent) ad SDK's settings, which this build does not have: it keeps what
 * it is given.
 */
package com.qq.e.comm.managers.setting;

public class GlobalSetting {
    private static int personalizedState;

    /** 0: personalized ads allowed, 1: not. */
    public static void setPersonalizedState(int state) {
        personalizedState = state;
    }

    public static int getPersonalizedState() {
        return personalizedState;
    }
}
