/*
 * Stand-in for the CSJ (Pangle) ad SDK's mediation privacy config, which this build does not have.
 */
package com.bytedance.sdk.openadsdk.mediation.init;

public abstract class MediationPrivacyConfig implements IMediationPrivacyConfig {
}
