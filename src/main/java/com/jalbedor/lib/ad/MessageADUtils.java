package com.jalbedor.lib.ad;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.bytedance.sdk.openadsdk.TTAdSdk;

/**
 * Express (feed) ads placed in a container.
 */
public class MessageADUtils {
    private static final MessageADUtils INSTANCE = new MessageADUtils();

    public static MessageADUtils getInstance() {
        return INSTANCE;
    }

    /**
     * Puts an express ad in the container; a width or height of 0 or less fills the width or wraps
     * the ad's height.
     */
    public static void loadExpressAd(Context context, String codeId, FrameLayout container, int width, int height) {
        View ad = TTAdSdk.loadExpressAd(context, codeId);
        if (ad == null) return;
        container.removeAllViews();
        container.addView(ad, new FrameLayout.LayoutParams(width > 0 ? width : ViewGroup.LayoutParams.MATCH_PARENT,
                height > 0 ? height : ViewGroup.LayoutParams.WRAP_CONTENT));
    }
}
