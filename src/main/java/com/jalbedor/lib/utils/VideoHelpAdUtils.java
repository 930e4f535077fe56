/*
 * Loads the rewarded video for the VIP code id and hands each SDK event to the caller's callback.
 * It also counts the videos that finish, so the close event can report how many played to the end.
 */
package com.jalbedor.lib.utils;

import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.jalbedor.lib.ui.splash.ADConstant;

/**
 * Plays a rewarded video and passes its events on.
 */
public class VideoHelpAdUtils {

    public interface OnClickCallBack {
        void onRewardArrived(boolean isRewardValid);

        /** @param adNumber how many videos were watched to the end before closing */
        void onAdCloseForResult(int adNumber);

        void onAdClose();

        void onVideoComplete();

        void onError();
    }

    public static void initVideoAd(OnClickCallBack callBack) {
        TTAdSdk.loadRewardVideo(ADConstant.CSJ_REWARD_VIP_CODE_ID, new TTAdSdk.RewardVideoListener() {
            // Counts onVideoComplete calls for this load only: each initVideoAd call builds a new
            // listener, so the count starts at zero.
            private int completed;

            @Override
            public void onVideoComplete() {
                completed++;
                callBack.onVideoComplete();
            }

            @Override
            public void onRewardVerify(boolean rewardValid) {
                callBack.onRewardArrived(rewardValid);
            }

            @Override
            public void onAdClose() {
                // The count is sent before the plain close callback, so a caller gets the number
                // first.
                callBack.onAdCloseForResult(completed);
                callBack.onAdClose();
            }

            @Override
            public void onError() {
                callBack.onError();
            }
        });
    }
}
