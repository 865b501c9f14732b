package com.jm.gzb.utils;

import android.content.Context;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.provider.Settings;

import com.jm.pushtoolkit.utils.VibrateUtils;

/**
 * The tone (and optional vibration) a dial-pad key gives, following the system's dial-pad tone
 * setting.
 */
public class DialingFeedback {

    private static final int TONE_LENGTH_MS = 150;

    private final Context mContext;
    private final boolean mVibrate;
    private boolean mToneEnabled;
    private ToneGenerator mToneGenerator;

    public DialingFeedback(Context context, boolean vibrate) {
        mContext = context.getApplicationContext();
        mVibrate = vibrate;
    }

    /**
     * Reads the system setting again; call when the screen comes back.
     */
    public void resume() {
        mToneEnabled = Settings.System.getInt(mContext.getContentResolver(), Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        if (mToneEnabled && mToneGenerator == null) {
            try {
                mToneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, 80);
            } catch (RuntimeException e) {
                mToneEnabled = false;
            }
        }
    }

    public void giveFeedback(int tone) {
        if (mToneEnabled && mToneGenerator != null) {
            mToneGenerator.startTone(tone, TONE_LENGTH_MS);
        }
        if (mVibrate) {
            VibrateUtils.vibrate(mContext, 30);
        }
    }
}
