package com.jalbedor.login.ui.utils;

import android.util.Base64;

public class Base64Utils {

    /** Base64 text on one line. */
    public static String encode(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
