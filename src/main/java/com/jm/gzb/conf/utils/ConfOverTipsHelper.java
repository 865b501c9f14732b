/*
 * Shows a conference-over toast only when a call-disconnected event and a conference-finished
 * event name the same conference and are recorded within 3000 ms of each other. Each update method
 * stores its event with the current time and then tries to pair it with the latest event of the
 * other kind, so the two can arrive in either order. A conference registered through
 * updateIgnoreConference, or a disconnect with code -1, produces no toast.
 */
package com.jm.gzb.conf.utils;

import android.content.Context;
import android.text.TextUtils;

import com.jm.gzb.R;
import com.velreren.gzb.utils.GzbToastUtils;
import com.jm.toolkit.Log;
import com.jm.toolkit.manager.conference.event.FinishConferenceEvent;
import com.jm.voiptoolkit.event.CallEvents;

public class ConfOverTipsHelper {
    private CallEvents.CallDisconnectedEvent mLastCall;
    private FinishConferenceEvent mLastConf;
    private long mUpdateCallTimestamp, mUpdateConfTimestamp;
    /**
     * Serial number of the one conference that should end without a toast. Only one is kept, and
     * each new call replaces it.
     */
    private String mLastIgnoreConference;

    private final String TAG = "ConfOverTipsHelper";

    public ConfOverTipsHelper() {
    }

    public void updateLastCall(Context context, CallEvents.CallDisconnectedEvent event) {
        mUpdateCallTimestamp = System.currentTimeMillis();
        mLastCall = event;
        matchCallAndConf(context);
    }

    public void updateLastConf(Context context, FinishConferenceEvent event) {
        mUpdateConfTimestamp = System.currentTimeMillis();
        mLastConf = event;
        matchCallAndConf(context);
    }

    public void updateIgnoreConference(String confSerialNumber) {
        mLastIgnoreConference = confSerialNumber;
    }

    private void matchCallAndConf(Context context) {
        if ((null == mLastConf) || (null == mLastCall)
                || (null == mLastCall.getCall()) || (null == context)) {
            Log.i(TAG, "matchCallAndConf return because of arguments");
            return;
        }
        // Example: a disconnect recorded at t=10000 and a finish at t=12500 are 2500 ms apart and
        // pass this check. A finish at 13500 is 3500 ms apart, so the method returns.
        if (Math.abs(mUpdateCallTimestamp - mUpdateConfTimestamp) > 3000) {//need judge timestamp
            Log.i(TAG, "matchCallAndConf return because of timestamp." + "the call timestamp:" + mUpdateCallTimestamp +", conf timestamp" + mUpdateConfTimestamp);
            return;//ignore
        }
        // TextUtils.equals counts two nulls as equal, so when no ignore serial has been set, a
        // conference with a null serial number is also skipped.
        if (TextUtils.equals(mLastIgnoreConference, mLastConf.getSerialNumber()) || mLastCall.getCode() == -1) {
            //ignore, because the conf was finished by local
            Log.i(TAG, "matchCallAndConf return because the conf was finished by local");
            return;
        }
        if (TextUtils.equals(mLastCall.getCall().getConfSerialNumber(), mLastConf.getSerialNumber())) {
            GzbToastUtils.show(context, R.string.video_conference_over, 0);
        }
    }

}
