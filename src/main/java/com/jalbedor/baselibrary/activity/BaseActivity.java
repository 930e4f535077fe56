package com.jalbedor.baselibrary.activity;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Sets the screen's layout, then runs initView, initData and initListener in that order.
 */
public abstract class BaseActivity extends AppCompatActivity {

    /** True while the screen is resumed. */
    protected boolean isVisibleToUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayout());
        initView();
        initData();
        initListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isVisibleToUser = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isVisibleToUser = false;
    }

    protected abstract int getLayout();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    public String getName() {
        return getClass().getSimpleName();
    }

    /** Whether this screen may show ads; a screen overrides it to turn them off. */
    public boolean isOpenAd() {
        return true;
    }
}
