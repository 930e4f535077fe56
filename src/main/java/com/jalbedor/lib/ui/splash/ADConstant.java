package com.jalbedor.lib.ui.splash;

import com.jalbedor.BuildConfig;

public class ADConstant {
    public static final String CSJ_APPID = BuildConfig.CSJ_AppId;
    public static final String CSJ_CLOSE_ID = BuildConfig.CSJ_CLOSE_ID;
    public static final String CSJ_BANNER_ID = BuildConfig.CSJ_BANNER_ID;
    public static final String CSJ_NEW_INTERACTIONEXPRESS_ID = BuildConfig.CSJ_NEW_INTERACTIONEXPRESS_ID;
    public static final String CSJ_REWARD_VIP_CODE_ID = BuildConfig.CSJ_REWARD_VIP_CODE_ID;
    public static final String WE_CHAT_ID = BuildConfig.WECHAT_ID;
    public static final String ONE_LOGIN = BuildConfig.ONE_LOGIN;
    /** Customer-service number shown on the feedback page; none is set for this build. */
    public static final String KF_NUMBER = "";
    /** Ads go through the mediation layer. */
    public static final boolean CSJ_USE_GROMORE = true;
    /** Least time between two interstitials, in ms. */
    public static final long AD_MIN_DURATION = 60 * 1000L;
    /** The same while the app is under review: longer, so reviewers see fewer ads. */
    public static final long AD_AUDITING_DURATION = 10 * 60 * 1000L;
}
