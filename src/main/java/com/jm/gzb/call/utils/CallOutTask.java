package com.jm.gzb.call.utils;

/**
 * An outgoing call being placed, possibly over several attempts. While it is still trying, a
 * disconnect belongs to the attempt rather than ending the call.
 */
public class CallOutTask {

    private static CallOutTask sInstance;

    private boolean mTrying;

    /**
     * The task of the call being placed, or null when none is.
     */
    public static CallOutTask instance() {
        return sInstance;
    }

    public boolean stillTrying() {
        return mTrying;
    }
}
