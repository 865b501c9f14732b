/*
 * Receives vivo push callbacks: a notification click is ignored, and a newly issued registration
 * id is only written to the debug log under this class's tag.
 */
package com.jm.pushtoolkit.vivo;

import android.content.Context;
import android.util.Log;

import com.vivo.push.model.UPSNotificationMessage;
import com.vivo.push.sdk.OpenClientPushMessageReceiver;

public class PushMessageReceiverImpl extends OpenClientPushMessageReceiver {
    private String TAG = "PushMessageReceiverImpl";
    @Override
    public void onNotificationMessageClicked(Context context, UPSNotificationMessage msg) {

    }

    @Override
    public void onReceiveRegId(Context context, String s) {
        Log.d(TAG, "onReceiveRegId-->" + s);
    }
}
