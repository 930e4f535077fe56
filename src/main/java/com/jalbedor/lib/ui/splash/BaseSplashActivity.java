package com.jalbedor.lib.ui.splash;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.jalbedor.R;
import com.jalbedor.model.AppSettingsStorage;

/**
 * The start screen: on the first run it asks for privacy consent (refusing closes the app), then
 * starts the SDKs and shows the splash a short moment before it hands over to the main screen.
 * A tap on 会员免广告 in that moment opens its page; coming back from it goes on to the main
 * screen. This app shows no splash ad.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {

    private static final long SPLASH_SHOW_MILLIS = 2000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable enterMain = () -> {
        gotoMain();
        finish();
    };
    private boolean vipPageOpened;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        findViewById(R.id.tv_vip_no_ad).setOnClickListener(v -> {
            handler.removeCallbacks(enterMain);
            vipPageOpened = true;
            onVipNoAdClick();
        });
        initCode();
        AppSettingsStorage settings = AppSettingsStorage.getInstance(this);
        if (settings.loadPrivacyAgreed()) {
            enterApp();
            return;
        }
        new AlertDialog.Builder(this)
                .setTitle(R.string.privacy_title)
                .setMessage(R.string.privacy_message)
                .setCancelable(false)
                .setPositiveButton(R.string.agree, (dialog, which) -> {
                    settings.savePrivacyAgreed(true);
                    enterApp();
                })
                .setNegativeButton(R.string.disagree, (dialog, which) -> finish())
                .show();
    }

    private void enterApp() {
        initSDK();
        startAction();
        handler.postDelayed(enterMain, SPLASH_SHOW_MILLIS);
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (vipPageOpened) {
            vipPageOpened = false;
            enterMain.run();
        }
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(enterMain);
        super.onDestroy();
    }

    protected abstract void initCode();

    protected abstract void initSDK();

    protected abstract void startAction();

    protected abstract void gotoMain();

    protected abstract void onVipNoAdClick();

    public abstract boolean isOpenAd();

    public abstract boolean isTest();
}
