/*
 * Keeps four on/off app settings in a private SharedPreferences file behind one lazily created
 * instance. Each save writes a single key with apply, which updates memory at once and disk in the
 * background, and each load falls back to a fixed default when the key is missing.
 */
package com.jalbedor.model;

import android.content.Context;
import android.content.SharedPreferences;

public class AppSettingsStorage {
    private static final String PREF_NAME = "app_settings_prefs";
    private static final String KEY_HAPTIC = "haptic_feedback";
    private static final String KEY_SOUND = "sound_effect";
    private static final String KEY_PRIVACY_AGREED = "privacy_agreed";
    private static final String KEY_PERSONALIZED_AD = "personalized_ad";

    private static AppSettingsStorage instance;
    private SharedPreferences prefs;

    private AppSettingsStorage(Context context) {
        // Holds the application context rather than the caller's, so the long-lived instance does
        // not keep an Activity alive.
        prefs = context.getApplicationContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Synchronized so that concurrent first calls build only one instance; only the first caller's
     * context is used.
     */
    public static synchronized AppSettingsStorage getInstance(Context context) {
        if (instance == null) {
            instance = new AppSettingsStorage(context);
        }
        return instance;
    }

    public boolean loadHapticFeedback() {
        return prefs.getBoolean(KEY_HAPTIC, true);
    }

    public void saveHapticFeedback(boolean enabled) {
        prefs.edit().putBoolean(KEY_HAPTIC, enabled).apply();
    }

    public boolean loadSoundEffect() {
        return prefs.getBoolean(KEY_SOUND, true);
    }

    public void saveSoundEffect(boolean enabled) {
        prefs.edit().putBoolean(KEY_SOUND, enabled).apply();
    }

    public boolean loadPrivacyAgreed() {
        return prefs.getBoolean(KEY_PRIVACY_AGREED, false);
    }

    public void savePrivacyAgreed(boolean agreed) {
        prefs.edit().putBoolean(KEY_PRIVACY_AGREED, agreed).apply();
    }

    public boolean loadPersonalizedAd() {
        return prefs.getBoolean(KEY_PERSONALIZED_AD, true);
    }

    public void savePersonalizedAd(boolean enabled) {
        prefs.edit().putBoolean(KEY_PERSONALIZED_AD, enabled).apply();
    }

    /**
     * Removes the haptic, sound and ad keys so their loads return the default true again, while
     * the privacy agreement stays as stored.
     */
    public void clearUserData() {
        prefs.edit()
                .remove(KEY_HAPTIC)
                .remove(KEY_SOUND)
                .remove(KEY_PERSONALIZED_AD)
                .apply();
    }
}
