package com.jm.gzb.call.utils;

import android.os.SystemClock;

/**
 * Drops repeated taps: once locked for a time, isLocked() is true until that time has passed.
 * Each getInstance() gives a new lock.
 */
public class LazyLock {

    private long mUnlockAt;

    public static LazyLock getInstance() {
        return new LazyLock();
    }

    public boolean isLocked() {
        return SystemClock.elapsedRealtime() < mUnlockAt;
    }

    public void lock(long millis) {
        mUnlockAt = SystemClock.elapsedRealtime() + millis;
    }
}
