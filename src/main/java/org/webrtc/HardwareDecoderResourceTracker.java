/*
 * Counts hardware decoder slots with a cooldown, so a released slot stays unusable until
 * releaseCooldownMs has passed. tryAcquire succeeds only while active decoders plus pending
 * cooldown deadlines stay below maxDecoders. The counting methods are synchronized, and those that
 * read cooldowns first drop deadlines that have passed, so callers see current capacity.
 */
package org.webrtc;

import android.os.SystemClock;

import java.util.ArrayDeque;
import java.util.Deque;

class HardwareDecoderResourceTracker {
    interface Clock {
        long elapsedRealtime();
    }

    private static final Clock SYSTEM_CLOCK = new Clock() {
        @Override
        public long elapsedRealtime() {
            return SystemClock.elapsedRealtime();
        }
    };

    private final int maxDecoders;
    private final long releaseCooldownMs;
    private final Clock clock;
    /**
     * Deadlines in elapsed-realtime milliseconds, appended in release order; with a fixed cooldown
     * and a non-decreasing clock, the oldest deadline sits at the head, which lets pruning stop at
     * the first unexpired entry.
     */
    private final Deque<Long> coolingReleaseTimesMs = new ArrayDeque<>();
    private int activeDecoders;

    HardwareDecoderResourceTracker(
            final int maxDecoders, final long releaseCooldownMs, final Clock clock) {
        if (maxDecoders < 1) {
            throw new IllegalArgumentException("maxDecoders must be positive");
        }

        if (releaseCooldownMs < 0) {
            throw new IllegalArgumentException("releaseCooldownMs must be non-negative");
        }

        this.maxDecoders = maxDecoders;
        this.releaseCooldownMs = releaseCooldownMs;
        this.clock = clock;
    }

    HardwareDecoderResourceTracker(final int maxDecoders, final long releaseCooldownMs) {
        this(maxDecoders, releaseCooldownMs, SYSTEM_CLOCK);
    }

    synchronized boolean tryAcquire() {
        pruneExpiredCooldowns();
        if (!hasAvailableSlotLocked()) {
            return false;
        }

        ++activeDecoders;
        return true;
    }
    synchronized boolean hasAvailableSlot() {
        pruneExpiredCooldowns();
        return hasAvailableSlotLocked();
    }
    /**
     * Extra releases with no active decoder are ignored. Example: maxDecoders 2, cooldown 500 ms,
     * both slots acquired, one released at t=1000, gives 1 active plus 1 cooling, so tryAcquire
     * fails until t=1500.
     */
    synchronized void release() {
        if (activeDecoders == 0) {
            return;
        }

        --activeDecoders;
        coolingReleaseTimesMs.addLast(clock.elapsedRealtime() + releaseCooldownMs);
    }
    synchronized int getActiveDecoders() {
        return activeDecoders;
    }
    synchronized int getCoolingDecoders() {
        pruneExpiredCooldowns();
        return coolingReleaseTimesMs.size();
    }
    private void pruneExpiredCooldowns() {
        final long currentTimeMs = clock.elapsedRealtime();
        while (!coolingReleaseTimesMs.isEmpty()
                && coolingReleaseTimesMs.peekFirst() <= currentTimeMs) {
            coolingReleaseTimesMs.removeFirst();
        }
    }
    private boolean hasAvailableSlotLocked() {
        return activeDecoders + coolingReleaseTimesMs.size() < maxDecoders;
    }
}
