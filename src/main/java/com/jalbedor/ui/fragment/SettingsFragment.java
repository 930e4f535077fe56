/*
 * Builds the settings screen: three switches for haptic feedback, sound effects and personalized
 * ads, plus rows for reward-video ad removal, personal-data viewing and deletion, cache clearing,
 * agreements, filing lookup and feedback. onViewCreated registers with EventBus, then loads the
 * storage singletons, binds the views, fills the switches from storage and only then attaches
 * listeners, so loading fires no save or preview. The personalized-ad flag is persisted in
 * AppSettingsStorage and pushed to four ad SDKs, both at load and on every toggle. A "hide_ad"
 * EventMessage, posted here after a valid reward or data deletion, comes back through the
 * subscriber and hides the banner that onResume shows.
 */
package com.jalbedor.ui.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.baidu.mobads.sdk.api.MobadsPermissionSettings;
import com.blankj.utilcode.util.ToastUtils;
import com.bumptech.glide.Glide;
import com.bytedance.sdk.openadsdk.TTAdConfig;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTCustomController;
import com.bytedance.sdk.openadsdk.mediation.init.IMediationPrivacyConfig;
import com.bytedance.sdk.openadsdk.mediation.init.MediationPrivacyConfig;
import com.kwad.sdk.api.KsAdSDK;
import com.qq.e.comm.managers.setting.GlobalSetting;
import com.jalbedor.R;
import com.jalbedor.baselibrary.activity.CommonWebViewActivity;
import com.jalbedor.baselibrary.utils.CommonUtils;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.bean.EventMessage;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.lib.utils.VideoHelpAdUtils;
import com.jalbedor.model.AppSettingsStorage;
import com.jalbedor.model.FeedbackHelper;
import com.jalbedor.model.MovementRecordStorage;
import com.jalbedor.snmi_sugg.Interface.SuggestionInterface;
import com.jalbedor.snmi_sugg.SuggestionActivity;
import com.jalbedor.utils.AdUtils;
import com.xuexiang.xui.widget.dialog.materialdialog.MaterialDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Both SuggestionInterface callbacks finish the activity they are handed, so success and failure
 * of a feedback request end the same way.
 */
public class SettingsFragment extends Fragment implements SuggestionInterface {

    private SwitchCompat switchHaptic;
    private SwitchCompat switchSound;
    private SwitchCompat switchPersonalizedAd;

    private LinearLayout homeItemPrivacy;
    private LinearLayout homeItemUserServer;
    private TextView tvIpc;
    private LinearLayout rlIpc;
    private LinearLayout homeItemFeedback;
    private LinearLayout homeItemAdFree;
    private LinearLayout homeItemPersonalInfo;
    private LinearLayout homeItemClearCache;
    // 广告相关控件
    private FrameLayout flAd;
    private ImageView ivClose;

    /**
     * Stays null if there was no Context when initStorage ran; every switch listener checks it
     * before saving.
     */
    private AppSettingsStorage settingsStorage;
    /**
     * Set in the same branch as settingsStorage, so the listeners can call it unguarded once they
     * have checked settingsStorage.
     */
    private FeedbackHelper feedbackHelper;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflating with a null root means the layout's own root layout params are not applied
        // against the container.
        return inflater.inflate(R.layout.fragment_settings, null);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with the unregister in onDestroyView; EventBus rejects a second registration of
        // the same subscriber, so the two must stay in step with the view lifecycle.
        EventBus.getDefault().register(this);
        // The order matters: storage must exist before loadSettings reads it, views must be bound
        // before anything touches them, and listeners come last.
        initStorage();
        findView(view);
        loadSettings();
        setListener();
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Unregistering here stops onReceiveMsg from touching flAd and ivClose after they belong
        // to a destroyed view.
        EventBus.getDefault().unregister(this);

    }

    private void initStorage() {
        if (getContext() != null) {
            // Both helpers come from getInstance, so every screen that asks for them shares the
            // same stored settings.
            settingsStorage = AppSettingsStorage.getInstance(getContext());
            feedbackHelper = FeedbackHelper.getInstance(getContext());
        }
    }

    /**
     * setListener has not run yet, so setChecked here fires no listener and plays no preview. The
     * SDKs are updated directly with the stored value.
     */
    private void loadSettings() {
        if (settingsStorage != null) {
            boolean personalizedAd = settingsStorage.loadPersonalizedAd();
            switchHaptic.setChecked(settingsStorage.loadHapticFeedback());
            switchSound.setChecked(settingsStorage.loadSoundEffect());
            switchPersonalizedAd.setChecked(personalizedAd);
            // Pushes the stored flag straight to the SDKs because the switch listener, not yet
            // attached, will not do it.
            applyPersonalizedAdToSdks(personalizedAd);
        }
    }

    private void setListener() {
        // Saves on each user toggle; the haptic preview fires only when turning the option on,
        // never when turning it off.
        switchHaptic.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settingsStorage != null) {
                settingsStorage.saveHapticFeedback(isChecked);
                // 如果开启了震动反馈，立即触发一次震动预览
                if (isChecked) {
                    feedbackHelper.triggerHaptic();
                }
            }
        });

        switchSound.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settingsStorage != null) {
                settingsStorage.saveSoundEffect(isChecked);
                // 如果开启了音效，立即播放一次音效预览
                if (isChecked) {
                    feedbackHelper.triggerSound();
                }
            }
        });

        // Each toggle both persists the flag and rebuilds the SDK privacy settings, so storage and
        // the SDKs move together.
        switchPersonalizedAd.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (settingsStorage != null) {
                settingsStorage.savePersonalizedAd(isChecked);
                applyPersonalizedAdToSdks(isChecked);
            }
        });

        // 根据广告免费状态决定是否显示广告免费保护期item
        if (AdManager.isAdFree) {
            homeItemAdFree.setVisibility(View.GONE);
        }

        // The click listener is attached even when the row is hidden; a GONE view simply receives
        // no taps.
        homeItemAdFree.setOnClickListener(v -> {
            showAdWatchCountDialog();
        });
        homeItemPersonalInfo.setOnClickListener(v -> {
            showPersonalInfoDialog();
        });
        homeItemClearCache.setOnClickListener(v -> {
            clearCache();
        });
        rlIpc.setOnClickListener(v -> {
            // Opens the public ICP filing lookup page inside the shared web view activity via the
            // "url" extra.
            Intent intent=new Intent(getContext(), CommonWebViewActivity.class);
            intent.putExtra("url","https://beian.miit.gov.cn/");
            startActivity(intent);
        });
        homeItemPrivacy.setOnClickListener(view -> {
            // The same helper opens both agreements; the title string passed in is the only
            // difference.
            CommonUtils.startPrivacyActivity(getContext(),"隐私协议");
        });
        homeItemUserServer.setOnClickListener(view -> {
            CommonUtils.startPrivacyActivity(getContext(),"用户协议");
        });
        homeItemFeedback.setOnClickListener(view -> {
            // Passes the customer-service number and this class's fully qualified name as extras
            // to the feedback screen.
            Intent intent = new Intent(getActivity(), SuggestionActivity.class);
            intent.putExtra("kfNumber", ADConstant.KF_NUMBER);
            intent.putExtra("clzName", SettingsFragment.class.getName());
            startActivity(intent);
        });
    }

    private void findView(View view) {
        // Each field must match an id in fragment_settings; a missing id leaves the field null and
        // the later setChecked or setListener call fails.
        switchHaptic = view.findViewById(R.id.switch_haptic);
        switchSound = view.findViewById(R.id.switch_sound);
        switchPersonalizedAd = view.findViewById(R.id.switch_personalized_ad);
        homeItemPrivacy = view.findViewById(R.id.home_item_s);
        homeItemUserServer = view.findViewById(R.id.home_item_user_server);
        tvIpc = view.findViewById(R.id.tv_ipc);
        rlIpc = view.findViewById(R.id.rl_ipc);
        homeItemFeedback = view.findViewById(R.id.home_item_feedback);
        homeItemAdFree = view.findViewById(R.id.home_item_ad_free);
        homeItemPersonalInfo = view.findViewById(R.id.home_item_personal_info);
        homeItemClearCache = view.findViewById(R.id.home_item_clear_cache);
        flAd = view.findViewById(R.id.fl_ad);
        ivClose = view.findViewById(R.id.iv_close);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so the banner is requested again each time the screen returns; the
        // simple class name is passed along as the caller key.
        AdUtils.showBannerAd(getActivity(),getClass().getSimpleName(),flAd,ivClose);
    }
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveMsg(EventMessage eventMessage) {
        // Only the "hide_ad" message acts; every other message text is ignored.
        String message = eventMessage.getMessage();
        if (message.equals("hide_ad")){
            AdUtils.hideBannerAd(flAd, ivClose);
        }
    }
    @Override
    public void doReqSuccessed(Activity activity) {
        activity.finish();
    }

    @Override
    public void doReqFailed(Activity activity) {
        activity.finish();
    }

    // ==================== 广告免费保护期相关方法 ====================

    /**
     * 显示广告观看提示对话框
     */
    private void showAdWatchCountDialog() {
        // The count is read once when the dialog opens, so it does not update while the dialog
        // stays up.
        int todayCount = AdManager.getTodayAdCount();
        String message = "观看一次视频可获得1小时免广告特权。\n" +
                "累计观看三次视频可获得24小时免广告特权。\n" +
                "今日已观看 " + todayCount + " 次视频。";
        new MaterialDialog.Builder(getContext())
                .title("观看视频提示")
                .content(message)
                .positiveText("继续观看")
                .negativeText("取消")
                .onPositive((dialog, which) -> {
                    watchVideoAd();
                })
                .show();
    }

    /**
     * 展示视频广告（统一处理回调）
     */
    private void watchVideoAd() {
        // Only onRewardArrived and onError react; the close and completion callbacks are left
        // empty.
        VideoHelpAdUtils.initVideoAd(new VideoHelpAdUtils.OnClickCallBack() {
            @Override
            public void onRewardArrived(boolean isRewardValid) {
                // 获得广告奖励时回调，奖励有效性为true则激活免广告特权
                if (isRewardValid) {
                    ToastUtils.showLong("恭喜您获得免广告奖励");
                    // Records the watch first, then posts "hide_ad" so this screen's subscriber
                    // hides its banner on the main thread.
                    AdManager.onAdWatched();
                    EventBus.getDefault().post(new EventMessage("hide_ad"));
                }
            }
            @Override
            public void onAdCloseForResult(int adNumber) {
                // 不使用
            }
            @Override
            public void onAdClose() {
                // 广告关闭时回调，不使用
            }
            @Override
            public void onVideoComplete() {
                // 视频播放完成时回调，不使用
            }
            @Override
            public void onError() {
                // 获取视频广告失败
                ToastUtils.showLong("获取广告失败，请重试");
            }
        });
    }

    // ==================== 个性化广告相关方法 ====================

    /**
     * 应用个性化广告设置到各个广告SDK
     */
    private void applyPersonalizedAdToSdks(boolean enabled) {
        // 穿山甲
        try {
            // Rebuilds the whole config on each call; the privacy answers are fixed except
            // isLimitPersonalAds, which captures the enabled value current at build time.
            TTAdSdk.updateAdConfig(new TTAdConfig.Builder()
                    .appId(ADConstant.CSJ_APPID)
                    .useMediation(ADConstant.CSJ_USE_GROMORE)
                    .customController(new TTCustomController() {
                        @Override
                        public boolean alist() {
                            return false;
                        }

                        @Override
                        public String getDevImei() {
                            return null;
                        }

                        @Override
                        public String getDevOaid() {
                            return null;
                        }

                        @Override
                        public String getMacAddress() {
                            return null;
                        }

                        @Override
                        public IMediationPrivacyConfig getMediationPrivacyConfig() {
                            // Oaid use is denied and programmatic recommendation stays on whatever
                            // the switch says; only personal-ad limiting follows the user's
                            // choice.
                            return new MediationPrivacyConfig() {
                                @Override
                                public boolean isCanUseOaid() {
                                    return false;
                                }

                                @Override
                                public boolean isProgrammaticRecommend() {
                                    return true;
                                }

                                @Override
                                public boolean isLimitPersonalAds() {
                                    // Inverted because the SDK asks whether to limit: enabled true
                                    // gives false, so personal ads are allowed.
                                    return !enabled;
                                }
                            };
                        }

                        @Override
                        public boolean isCanUseAndroidId() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseLocation() {
                            return false;
                        }

                        @Override
                        public boolean isCanUsePhoneState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWifiState() {
                            return false;
                        }

                        @Override
                        public boolean isCanUseWriteExternal() {
                            return false;
                        }

                        @Override
                        public Map<String, Object> userPrivacyConfig() {
                            Map<String, Object> map = new HashMap<>();
                            map.put("mcod", "0");
                            return map;
                        }
                    })
                    .build());
        } catch (Exception e) {
            // Each SDK sits in its own try block, so a failure in one still lets the remaining
            // SDKs receive the setting.
            e.printStackTrace();
        }
        // 广点通
        try {
            // Maps the flag to an int state: enabled gives 0, disabled gives 1.
            GlobalSetting.setPersonalizedState(enabled ? 0 : 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 快手
        try {
            // This SDK takes the flag as-is, with no inversion.
            KsAdSDK.setPersonalRecommend(enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // 百度
        try {
            // Inverted like the mediation config: disabled gives true, asking the SDK to limit
            // personal ads.
            MobadsPermissionSettings.setLimitPersonalAds(!enabled);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // ==================== 个人信息管理相关方法 ====================

    /**
     * 显示个人信息管理对话框
     */
    private void showPersonalInfoDialog() {
        if (getContext() == null) return;
        // The item order fixes the positions read in itemsCallback: index 0 is view, index 1 is
        // delete.
        String[] items = new String[]{getString(R.string.view_personal_info), getString(R.string.delete_personal_info)};
        new MaterialDialog.Builder(getContext())
                .title(R.string.personal_info_management)
                .items(items)
                .itemsCallback((dialog, itemView, position, text) -> {
                    // Any position other than 0 or 1 does nothing.
                    if (position == 0) {
                        // 查看个人信息
                        showViewPersonalInfoDialog();
                    } else if (position == 1) {
                        // 删除所有个人信息
                        showDeleteConfirmDialog();
                    }
                })
                .show();
    }

    /**
     * 显示个人信息详情
     */
    private void showViewPersonalInfoDialog() {
        if (getContext() == null) return;
        MovementRecordStorage storage = MovementRecordStorage.getInstance(getContext());
        // 统计各类数据
        int movementCount = storage.getRecordCount();
        // Each count is the size of the full list loaded from storage, so a large history is read
        // in full just to count it.
        int diaryCount = storage.loadDiaryEntries().size();
        int contractionCount = storage.loadContractions().size();
        int weightCount = storage.loadWeightRecords().size();
        int checkupCount = storage.loadCheckupRecords().size();

        // One label-and-count line per category joined by newlines, for example a movement line
        // with 12 and a diary line with 3, ending with the checkup line without a trailing
        // newline.
        String info = getString(R.string.personal_info_movement_count) + "：" + movementCount + "\n" +
                getString(R.string.personal_info_diary_count) + "：" + diaryCount + "\n" +
                getString(R.string.personal_info_contraction_count) + "：" + contractionCount + "\n" +
                getString(R.string.personal_info_weight_count) + "：" + weightCount + "\n" +
                getString(R.string.personal_info_checkup_count) + "：" + checkupCount;

        new MaterialDialog.Builder(getContext())
                .title(R.string.view_personal_info)
                .content(info)
                .positiveText(R.string.back)
                .show();
    }

    /**
     * 显示删除确认对话框
     */
    private void showDeleteConfirmDialog() {
        if (getContext() == null) return;
        new MaterialDialog.Builder(getContext())
                .title(R.string.delete_personal_info)
                .content(R.string.delete_personal_info_warning)
                .positiveText(R.string.delete_confirm_button)
                .negativeText(R.string.back)
                .onPositive((dialog, which) -> {
                    // Deletion only runs from the confirm button; the back button closes the
                    // dialog and keeps all data.
                    deleteAllPersonalInfo();
                })
                .show();
    }

    /**
     * 删除所有个人信息数据
     */
    private void deleteAllPersonalInfo() {
        if (getContext() == null) return;
        // Movement records go through clearAll while the other categories, including the checklist
        // that the count dialog does not show, are overwritten with empty lists.
        MovementRecordStorage storage = MovementRecordStorage.getInstance(getContext());

        // 清除胎动记录
        storage.clearAll();

        // 清除日记记录
        storage.saveDiaryEntries(new ArrayList<>());

        // 清除宫缩记录
        storage.saveContractions(new ArrayList<>());

        // 清除体重记录
        storage.saveWeightRecords(new ArrayList<>());

        // 清除产检记录
        storage.saveCheckupRecords(new ArrayList<>());

        // 清除检查清单
        storage.saveChecklist(new ArrayList<>());
        // 显示成功提示
        ToastUtils.showLong(R.string.personal_info_deleted);
        // Posting "hide_ad" reaches this fragment's own subscriber, which hides the banner.
        EventBus.getDefault().post(new EventMessage("hide_ad"));

    }

    /**
     * 清除应用所有缓存：图片（Glide）、WebView缓存、应用缓存目录
     */
    private void clearCache() {
        // Nothing is cleared unless the user confirms in the dialog.
        if (getContext() == null) return;
        new MaterialDialog.Builder(getContext())
                .title(R.string.clear_cache)
                .content("确定要清除应用缓存吗？")
                .positiveText(R.string.ok)
                .negativeText(R.string.back)
                .onPositive((dialog, which) -> {
                    // 1. 清除 Glide 图片缓存（异步）
                    new Thread(() -> Glide.get(getContext()).clearDiskCache()).start();
                    // 清除内存中的 Glide 缓存（需在主线程调用）
                    Glide.get(getContext()).clearMemory();

                    // 2. 清除 WebView 缓存
                    try {
                        // A throwaway WebView is created only to call clearCache(true), which also
                        // clears disk files, and is destroyed right away; any failure is printed
                        // and the remaining steps still run.
                        WebView webView = new WebView(getContext());
                        webView.clearCache(true);
                        webView.destroy();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // 3. 清除应用自身缓存目录
                    deleteDir(getContext().getCacheDir());

                    // The toast shows right away, while the Glide disk clear may still be running
                    // on its background thread.
                    ToastUtils.showLong(R.string.cache_cleared);
                })
                .show();
    }

    /**
     * 递归删除目录及文件
     */
    private boolean deleteDir(File dir) {
        // Only directories are walked; a plain file skips straight to delete, and a null list
        // result means no children are visited.
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            if (children != null) {
                for (String child : children) {
                    // Stops at the first child that cannot be deleted and returns false, leaving
                    // the remaining siblings and the parent in place.
                    boolean success = deleteDir(new File(dir, child));
                    if (!success) return false;
                }
            }
        }
        // The directory itself is deleted too, so getCacheDir() is removed, not just emptied; for
        // cache/sub/a.txt the order is a.txt, then sub, then cache, and a null dir gives false.
        return dir != null && dir.delete();
    }

}
