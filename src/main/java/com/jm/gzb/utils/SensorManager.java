package com.jm.gzb.utils;

import android.content.Context;
import android.os.PowerManager;

/**
 * Turns the screen off while the phone is held to the ear during a call, using the proximity
 * wake lock.
 */
public class SensorManager {

    private final PowerManager.WakeLock mProximityLock;

    public SensorManager(Context context) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock lock = null;
        if (powerManager != null && powerManager.isWakeLockLevelSupported(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK)) {
            lock = powerManager.newWakeLock(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK, "gzb:proximity");
        }
        mProximityLock = lock;
    }

    public void startTracking() {
        if (mProximityLock != null && !mProximityLock.isHeld()) {
            mProximityLock.acquire();
        }
    }

    public void stopTracking() {
        if (mProximityLock != null && mProximityLock.isHeld()) {
            mProximityLock.release();
        }
    }
}
