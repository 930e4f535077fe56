/*
 * Stand-in for the CSJ (Pangle) ad SDK's privacy controller, which this build does not have: the
 * app answers each question the SDK would ask.
 */
package com.bytedance.sdk.openadsdk;

import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;

import java.util.Map;

public abstract class TTCustomController {
    public abstract boolean alist();

    public abstract String getDevImei();

    public abstract String getDevOaid();

    public abstract String getMacAddress();

    public abstract IMediationPrivacyConfig getMediationPrivacyConfig();

    public abstract boolean isCanUseAndroidId();

    public abstract boolean isCanUseLocation();

    public abstract boolean isCanUsePhoneState();

    public abstract boolean isCanUseWifiState();

    public abstract boolean isCanUseWriteExternal();

    public abstract Map<String, Object> userPrivacyConfig();
}
