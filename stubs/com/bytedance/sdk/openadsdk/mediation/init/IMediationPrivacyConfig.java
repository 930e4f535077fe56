/*
 * Stand-in for the CSJ (Pangle) ad SDK's mediation privacy answers, which this build does not have.
 */
package com.bytedance.sdk.openadsdk.mediation.init;

public interface IMediationPrivacyConfig {
    boolean isCanUseOaid();

    boolean isProgrammaticRecommend();

    boolean isLimitPersonalAds();
}
