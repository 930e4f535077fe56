/*
 * Stand-in for the CSJ (Pangle) ad SDK, which this build does not have. It keeps the config it is
 * given and is the one place that serves ads to this app's ad wrappers: a plain placeholder view
 * for banner, interstitial and express slots, and a rewarded video that completes at once with
 * its reward. It serves only after init; a test may turn serving off to reach the error paths.
 */
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

public class TTAdSdk {
    private static TTAdConfig config;
    private static boolean initialized;
    public static boolean serving = true;

    public interface RewardVideoListener {
        void onVideoComplete();

        void onRewardVerify(boolean rewardValid);

        void onAdClose();

        void onError();
    }

    public static void init(Context context, TTAdConfig adConfig) {
        config = adConfig;
        initialized = true;
    }

    public static void updateAdConfig(TTAdConfig adConfig) {
        config = adConfig;
    }

    public static TTAdConfig getAdConfig() {
        return config;
    }

    /** A placeholder ad, or null when nothing is served. */
    public static View loadExpressAd(Context context, String codeId) {
        if (!initialized || !serving) return null;
        TextView ad = new TextView(context);
        ad.setText("广告");
        ad.setGravity(Gravity.CENTER);
        ad.setTextColor(Color.DKGRAY);
        ad.setBackgroundColor(Color.rgb(255, 224, 130));
        ad.setMinHeight((int) (60 * context.getResources().getDisplayMetrics().density));
        return ad;
    }

    public static void loadRewardVideo(String codeId, RewardVideoListener listener) {
        if (!initialized || !serving) {
            listener.onError();
            return;
        }
        listener.onVideoComplete();
        listener.onRewardVerify(true);
        listener.onAdClose();
    }
}
