// Stand-in for the vivo push SDK (outside code, not served): the base receiver apps extend.
// The SDK delivers its own broadcasts to it; without vivo's push service none arrive, so onReceive
// has nothing to hand on and the callbacks are no-ops for subclasses to override.
package com.vivo.push.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.vivo.push.model.UPSNotificationMessage;

public abstract class OpenClientPushMessageReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
    }

    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {
    }

    public void onReceiveRegId(Context context, String regId) {
    }
}
