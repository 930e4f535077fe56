/*
 * Stand-in for the Baidu ad SDK's permission settings, which this build does not have: it keeps
 * what it is given.
 */
package com.baidu.mobads.sdk.api;

public class MobadsPermissionSettings {
    private static boolean limitPersonalAds;

    public static void setLimitPersonalAds(boolean limit) {
        limitPersonalAds = limit;
    }

    public static boolean getLimitPersonalAds() {
        return limitPersonalAds;
    }
}
