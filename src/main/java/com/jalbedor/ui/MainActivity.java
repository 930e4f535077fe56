/*
 * Hosts the tab screen: a RadioGroup switches the content frame between the record, history,
 * assistant and settings fragments, creating a new fragment on each switch. An interstitial ad is
 * attempted after each resume and each tab change. A launch flagged by the power receiver is sent
 * on to the splash screen. A network registration made in onCreate is undone in onDestroy.
 */
package com.jalbedor.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.FragmentTransaction;

import com.jalbedor.R;
import com.jalbedor.baselibrary.activity.BaseActivity;
import com.jalbedor.common.CommConstant;
import com.jalbedor.lib.ad.AdManager;
import com.jalbedor.lib.ad.NewInteractionExpressUtils;
import com.jalbedor.lib.ui.splash.ADConstant;
import com.jalbedor.login.ui.utils.SharedPUtils;
import com.jalbedor.ui.fragment.AssistantFragment;
import com.jalbedor.ui.fragment.HistoryFragment;
import com.jalbedor.ui.fragment.RecordFragment;
import com.jalbedor.ui.fragment.SettingsFragment;
import com.jalbedor.utils.ServiceUtils;

public class MainActivity extends BaseActivity implements View.OnClickListener {


    private RadioGroup radioGroupMain;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 由广播启动时转到启动页
        if (CommConstant.IS_POWERRECEIVER) {
            // Clearing the static flag before redirecting keeps the MainActivity that the splash
            // screen later starts from redirecting again.
            CommConstant.IS_POWERRECEIVER = false;

            startActivity(new Intent(MainActivity.this, SplashActivity.class));
            finish();
        }

        // finish() does not end onCreate, so this registration also runs for a redirected launch,
        // and onDestroy unregisters it in either case.
        ServiceUtils.registNetWork(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected int getLayout() {
        return R.layout.activity_main;
    }

    @Override
    protected void initView() {

        radioGroupMain = findViewById(R.id.rg_main);
        radioGroupMain.setOnCheckedChangeListener(onChangedListener);

        // 默认显示记录页
        getSupportFragmentManager().beginTransaction().add(R.id.fl_content, new RecordFragment()).commit();
        // Calling the listener directly does not check rb_record. It replaces the fragment just
        // added with a second RecordFragment and also triggers an ad attempt.
        onChangedListener.onCheckedChanged(radioGroupMain, R.id.rb_record);

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ServiceUtils.unRegistNetWork(this);
    }

    @Override
    public String getName() {
        return "main";
    }

    @Override
    public boolean isOpenAd() {
        // Ads are enabled only when the stored VIP flag is false.
        return !SharedPUtils.getIsVip(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        }
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        showScreenAd();
    }
    
    /**
     * 延迟后在界面可见时显示插屏广告，审核期内使用审核间隔
     */
    private void showScreenAd() {
        // Each resume and each tab change queues its own 500 ms check. Visibility is read only
        // when the delay ends, so a screen left within that time shows no ad.
        if (AdManager.isAdFree()) return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isVisibleToUser) {
                    // Once the audit time given to isOverAuditTime has passed, the normal minimum
                    // interval is used. Before that, the longer auditing interval constant
                    // applies.
                    if (AdManager.isOverAuditTime("2026年09月03日18时")) {
                        NewInteractionExpressUtils.showExpressAdByDay(MainActivity.this, ADConstant.AD_MIN_DURATION);
                    } else {
                        NewInteractionExpressUtils.showExpressAdByDay(MainActivity.this, ADConstant.AD_AUDITING_DURATION);
                    }
                }
            }
        }, 500);
    }

    private RadioGroup.OnCheckedChangeListener onChangedListener = new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup group, int checkId) {
            showScreenAd();
            // 清除回退栈
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // popBackStack removes only the top entry and runs asynchronously, not before the
                // transaction below is built.
                getSupportFragmentManager().popBackStack();
            }
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            // An unmatched id leaves the transaction uncommitted, so the content stays as it was.
            switch (checkId) {
                case R.id.rb_record:  // 记录
                    // Each switch builds a new fragment, so state from a tab's earlier fragment is
                    // not kept.
                    transaction.replace(R.id.fl_content, new RecordFragment()).commit();
                    break;
                case R.id.rb_history:  // 历史
                    transaction.replace(R.id.fl_content, new HistoryFragment()).commit();
                    break;
                case R.id.rb_assistant:  // 助手
                    transaction.replace(R.id.fl_content, new AssistantFragment()).commit();
                    break;
                case R.id.rb_settings:  // 设置
                    transaction.replace(R.id.fl_content, new SettingsFragment()).commit();
                    break;
            }
        }
    };
}
