/*
 * Stand-in for the Kuaishou ad SDK, which this build does not have: it keeps what it is given.
 */
package com.kwad.sdk.api;

public class KsAdSDK {
    private static boolean personalRecommend = true;

    public static void setPersonalRecommend(boolean enabled) {
        personalRecommend = enabled;
    }

    public static boolean isPersonalRecommend() {
        return personalRecommend;
    }
}
