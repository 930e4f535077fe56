package com.jalbedor.lib.ad;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;

import com.blankj.utilcode.util.SPStaticUtils;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.baselibrary.activity.BaseActivity;
import com.jalbedor.lib.ui.splash.ADConstant;

/**
 * Interstitial ads, at most one per interval.
 */
public class NewInteractionExpressUtils {
    private static final String KEY_LAST_SHOWN = "interaction_ad_last_shown";

    /**
     * Shows an interstitial over the activity when interval ms have passed since the last one,
     * unless the app is ad-free or the screen takes no ads.
     */
    public static void showExpressAdByDay(Activity activity, long interval) {
        if (AdManager.isAdFree()) return;
        if (activity instanceof BaseActivity && !((BaseActivity) activity).isOpenAd()) return;
        long now = System.currentTimeMillis();
        if (now - SPStaticUtils.getLong(KEY_LAST_SHOWN, 0) < interval) return;
        View ad = TTAdSdk.loadExpressAd(activity, ADConstant.CSJ_NEW_INTERACTIONEXPRESS_ID);
        if (ad == null) return;
        SPStaticUtils.put(KEY_LAST_SHOWN, now);
        Dialog dialog = new Dialog(activity);
        dialog.setContentView(ad);
        ad.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
}
