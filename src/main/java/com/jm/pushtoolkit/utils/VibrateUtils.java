/*
 * Thin wrappers over the system Vibrator service: one vibrates for a fixed number of milliseconds,
 * the other plays a pattern with alarm usage attributes.
 */
package com.jm.pushtoolkit.utils;

import android.content.Context;
import android.media.AudioAttributes;
import android.os.Vibrator;

/**
 * 便捷的震动解决方案
 */
public class VibrateUtils {

    public static final String TAG = "VibrateUtils";

    /**
     * 普通震动
     *
     * @param milliseconds
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        vib.vibrate(milliseconds);
    }

    /**
     * 震动
     *
     * @param pattern
     * @param repeat
     */
    public static void vibrate(Context context, long[] pattern, int repeat) {
        Vibrator vib = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        // In the pattern, even indexes are pauses and odd indexes are vibrations in milliseconds;
        // repeat is the index to loop from, and -1 plays the pattern once.
        vib.vibrate(pattern, repeat, new AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM).build());
    }
}
