/*
 * Exposes a channel key from BuildConfig as a constant.
 */
package com.jalbedor.utils;

import com.jalbedor.BuildConfig;

public class Contants {
    public static final String UMENG_CHANNEL_KEY = BuildConfig.UMENG_CHANNEL_KEY;
}
