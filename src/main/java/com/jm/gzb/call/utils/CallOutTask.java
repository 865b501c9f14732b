package com.jm.gzb.call.utils;

import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallNumber;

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

    public static void attach(CallOutTask task) {
        sInstance = task;
    }

    public static void detach() {
        sInstance = null;
    }

    /**
     * Places the call; false when it could not be sent. The listeners get a CallFailedEvent when
     * a call being tried finally fails.
     */
    public boolean makeCall(CallNumber callNumber) {
        return JMVoIPToolkit.instance().getSipCallManager().makeCall(callNumber);
    }

    public boolean stillTrying() {
        return mTrying;
    }

    public static class CallFailedEvent {
    }
}
