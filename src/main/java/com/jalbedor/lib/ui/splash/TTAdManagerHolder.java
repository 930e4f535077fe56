/*
 * Starts the ad SDK with the app id and the mediation flag from ADConstant, both fixed when the
 * app is built.
 */
package com.jalbedor.lib.ui.splash;

import android.content.Context;

import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;

public class TTAdManagerHolder {

    /** Starts the ad SDK with this app's id. */
    public static void init(Context context) {
        TTAdSdk.init(context, new TTAdConfig.Builder()
                .appId(ADConstant.CSJ_APPID)
                .useMediation(ADConstant.CSJ_USE_GROMORE)
                .build());
    }
}
