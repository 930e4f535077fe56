package com.jalbedor.baselibrary.utils;

import android.content.Context;
import android.content.Intent;

import com.jalbedor.baselibrary.activity.CommonWebViewActivity;

public class CommonUtils {

    /**
     * Opens the privacy policy ("隐私协议") or, for any other title, the user agreement page.
     */
    public static void startPrivacyActivity(Context context, String title) {
        Intent intent = new Intent(context, CommonWebViewActivity.class);
        intent.putExtra("type", "隐私协议".equals(title) ? "privacy" : "service");
        context.startActivity(intent);
    }
}
