/*
 * Gives short tap feedback: a 30 ms vibration, and a sound that is either a sample loaded into a
 * SoundPool or, until one is loaded, a 150 ms beep from a ToneGenerator. One instance, created on
 * the first getInstance call, holds the application context and both audio objects. Each trigger,
 * load and release method catches and prints its own exceptions. After release the audio objects
 * are null, sound calls do nothing, and getInstance keeps returning that released instance.
 */
package com.jalbedor.model;

import android.content.Context;
import android.media.AudioManager;
import android.media.SoundPool;
import android.media.ToneGenerator;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;

public class FeedbackHelper {
    private static FeedbackHelper instance;
    private Context context;
    private Vibrator vibrator;
    private SoundPool soundPool;
    /**
     * Stays -1 until loadSound succeeds; triggerSound uses the SoundPool only when this is
     * positive.
     */
    private int soundId = -1;
    private ToneGenerator toneGenerator;
    private boolean soundReady = false;

    private FeedbackHelper(Context context) {
        this.context = context.getApplicationContext();
        initVibrator();
        initSoundPool();
        initToneGenerator();
    }

    public static synchronized FeedbackHelper getInstance(Context context) {
        if (instance == null) {
            instance = new FeedbackHelper(context);
        }
        return instance;
    }

    private void initVibrator() {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    private void initSoundPool() {
        try {
            // Allows one stream at a time on the music stream; a failure leaves soundPool null,
            // which loadSound and triggerSound check.
            soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void initToneGenerator() {
        try {
            toneGenerator = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void triggerHaptic() {
        try {
            if (vibrator == null || !vibrator.hasVibrator()) return;

            long duration = 30L;

            // VibrationEffect exists from API 26; older versions use the duration-only vibrate
            // call.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                VibrationEffect effect = VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE);
                vibrator.vibrate(effect);
            } else {
                vibrator.vibrate(duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void triggerSound() {
        try {
            // SoundPool.load works asynchronously, so a play right after loadSound may be silent
            // until decoding ends.
            if (soundId > 0 && soundPool != null) {
                soundPool.play(soundId, 1f, 1f, 1, 0, 1f);
            } else if (toneGenerator != null) {
                toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, 150);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadSound(int resId) {
        if (soundPool == null) return;
        try {
            soundId = soundPool.load(context, resId, 1);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void release() {
        try {
            if (soundPool != null) {
                soundPool.release();
                soundPool = null;
            }
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
