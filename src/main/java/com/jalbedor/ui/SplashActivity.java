/*
 * Fills in the hooks of a base splash screen. initSDK either initialises the ad SDK or marks the
 * app ad-free, depending on whether the audit time has passed, and then starts analytics. gotoMain
 * opens MainActivity, and the VIP button routes to the membership page or the login screen. Ads
 * are turned off for this screen itself.
 */
package com.jalbedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.blankj.utilcode.util.SPStaticUtils;
import com.jalbedor.app.MyApplication;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.lib.ui.splash.BaseSplashActivity;
import com.jalbedor.lib.ui.splash.SplashActivityLifecycleCallBack;
import com.jalbedor.lib.ui.splash.TTAdManagerHolder;
import com.jalbedor.login.ui.MemberVipActivity;
import com.jalbedor.login.ui.UserLoginActivity;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.utils.Contants;
import com.umeng.analytics.AnalyticsConfig;
import com.umeng.commonsdk.UMConfigure;

public class SplashActivity extends BaseSplashActivity {

    @Override
    protected void startAction() {

    }


    @Override
    protected void gotoMain() {
        // NoPermission() is called before MainActivity starts, and this activity does not finish
        // itself here.
        SplashActivityLifecycleCallBack.NoPermission();
        startActivity(new Intent(SplashActivity.this, MainActivity.class));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public boolean isOpenAd(){
        return false;
    }
    @Override
    public boolean isTest(){
        return false;
    }



    @Override
    protected void initCode() {

    }

    @Override
    protected void initSDK() {
        //新增是否切换成审核SDK
        if (AdManager.isOverAuditTime("2026年09月03日18时")) {
            TTAdManagerHolder.init(MyApplication.getAppContext());
        } else {
            // Before the audit time no ad SDK is initialised, and the static ad-free flag is set
            // instead.
            AdManager.isAdFree = true;
        }

        // The channel read from the analytics configuration is passed to UMConfigure.init with the
        // app key and the phone device type.
        String channel = AnalyticsConfig.getChannel(this);//获取友盟渠道参数的信息
        UMConfigure.init(this, Contants.UMENG_CHANNEL_KEY, channel,UMConfigure.DEVICE_TYPE_PHONE,null);//初始化友盟
        UMConfigure.setLogEnabled(false);
        //混淆所有数据
        UMConfigure.setEncryptEnabled(true);
    }


    /**
     * 禁用返回键和Home键
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) {
            // Returning true marks these key events handled, so the base class receives only other
            // keys.
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }

    @Override
    protected void onVipNoAdClick() {
        // Only a logged-in user whose user check has not succeeded goes to the login screen. A
        // user who is not logged in goes straight to the membership page with the same three
        // extras.
        if (SPStaticUtils.getBoolean("isLogin")) {
            if (SharedPUtils.getUserSuccess(this)) {
                Intent intent = new Intent(SplashActivity.this, MemberVipActivity.class);
                intent.putExtra("user_WxAppid", ADConstant.WE_CHAT_ID);
                intent.putExtra("AuthSDKInfoStr", ADConstant.ONE_LOGIN);
                intent.putExtra("kfNumber", ADConstant.KF_NUMBER);
                SplashActivity.this.startActivity(intent);
            } else {
                startActivity(new Intent(SplashActivity.this, UserLoginActivity.class));
            }
        } else {
            Intent intent = new Intent(SplashActivity.this, MemberVipActivity.class);
            intent.putExtra("user_WxAppid", ADConstant.WE_CHAT_ID);
            intent.putExtra("AuthSDKInfoStr", ADConstant.ONE_LOGIN);
            intent.putExtra("kfNumber", ADConstant.KF_NUMBER);
            startActivity(intent);
        }
    }


}
