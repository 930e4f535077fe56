package com.jalbedor.utils;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.login.ui.utils.SharedPUtils;

import java.util.HashSet;
import java.util.Set;

public class AdUtils {
    /** Pages whose banner the user closed; they stay without one while the app runs. */
    private static final Set<String> closedPages = new HashSet<>();

    /**
     * Shows a banner in flAd with its close button, unless the app is ad-free, the user is a
     * member or the banner of this page was closed.
     */
    public static void showBannerAd(Activity activity, String page, FrameLayout flAd, ImageView ivClose) {
        View ad = null;
        if (!AdManager.isAdFree() && !SharedPUtils.getIsVip(activity) && !closedPages.contains(page)) {
            ad = TTAdSdk.loadExpressAd(activity, ADConstant.CSJ_BANNER_ID);
        }
        if (ad == null) {
            hideBannerAd(flAd, ivClose);
            return;
        }
        flAd.removeAllViews();
        flAd.addView(ad);
        flAd.setVisibility(View.VISIBLE);
        ivClose.setVisibility(View.VISIBLE);
        ivClose.setOnClickListener(v -> {
            closedPages.add(page);
            hideBannerAd(flAd, ivClose);
        });
    }

    /** Empties flAd and hides it with its close button. */
    public static void hideBannerAd(FrameLayout flAd, ImageView ivClose) {
        flAd.removeAllViews();
        flAd.setVisibility(View.GONE);
        ivClose.setVisibility(View.GONE);
    }
}
