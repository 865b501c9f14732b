/*
 * Reads the phone's ringer mode and ring-stream volume and reports whether an alert should ring
 * and vibrate, as two 0 or 1 flags on a new SystemAlert.
 */
package com.velreren.gzb.alert;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

public class SystemAlert {

    public static final String TAG = "SystemAlert";

    /**
     * Flags where 1 means on and 0 off; getRingAndVibrate writes 1 or leaves the default 0.
     */
    int ring = 0;
    int vibrate = 0;

    public int getRing() {
        return ring;
    }

    public void setRing(int ring) {
        this.ring = ring;
    }

    public int getVibrate() {
        return vibrate;
    }

    public void setVibrate(int vibrate) {
        this.vibrate = vibrate;
    }

    public static SystemAlert getRingAndVibrate(Context context) {
        Context imCtx = context;
        AudioManager audioManager = (AudioManager) imCtx.getSystemService(Context.AUDIO_SERVICE);
        // Ring starts true, and vibrate follows the mode: off for silent, on for vibrate and
        // normal, off for any other mode.
        int profile = audioManager.getRingerMode();
        boolean ring = true;
        boolean vibrate = false;
        if (profile == AudioManager.RINGER_MODE_SILENT) {
            vibrate = false;
            Log.d(TAG, "ring and vibrate because profile is Silent");
        } else if (profile == AudioManager.RINGER_MODE_VIBRATE) {
            vibrate = true;
        } else if (profile == AudioManager.RINGER_MODE_NORMAL) {
            ring = true;
            vibrate = true;
        }

        // ring depends only on the ring stream volume
        if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
            // For example, normal mode at ring volume 0 gives ring 0 and vibrate 1, while silent
            // mode at ring volume 4 gives ring 1 and vibrate 0.
            ring = false;
            Log.d(TAG, "ring because profile is Vibrate or volume is zero");
        }

        SystemAlert systemAlert = new SystemAlert();
        if(ring){
            systemAlert.ring =1;
        }
        if(vibrate){
            systemAlert.vibrate =1;
        }

        return systemAlert;
    }

}
