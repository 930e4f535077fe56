package com.jalbedor.login.ui.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * Reads what the sign-in and membership modules saved. Nothing in this build saves it, so a user
 * is a guest and no member.
 */
public class SharedPUtils {
    private static final String PREF_NAME = "user_info";

    public static boolean getIsVip(Context context) {
        return prefs(context).getBoolean("isVip", false);
    }

    public static boolean getUserSuccess(Context context) {
        return prefs(context).getBoolean("userSuccess", false);
    }

    /** The signed-in user, or null. */
    public static UserLogin getUserLogin(Context context) {
        String json = prefs(context).getString("userLogin", null);
        return json == null ? null : new Gson().fromJson(json, UserLogin.class);
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static class UserLogin {
        private String userid;

        public String getUserid() {
            return userid;
        }
    }
}
