/*
 * Receives Xiaomi push SDK callbacks for notification clicks and arrivals, pass-through messages,
 * registration and command results, and permission requests. Each callback only logs its
 * argument's string form at debug level and does not otherwise act on it.
 */
package com.jm.pushtoolkit.xiaomi;

import android.content.Context;

import com.jiahe.gzb.logger.Log;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

    public static final String TAG = "com.jm.pushtoolkit.xiaomi.XiaoMiMessageReceiver";
    public static final String KEY_GZB_XIAO_MI_PUSH_NOTIFICATION_CLICKED = "GZB_XIAO_MI_PUSH_NOTIFICATION_CLICKED";
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        // A null message would throw NullPointerException from toString before anything is logged;
        // the same holds in each callback below.
        Log.d(TAG, "onNotificationMessageClicked is called. " + miPushMessage.toString());
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        Log.d(TAG, "onReceivePassThroughMessage . " + miPushMessage.toString());
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        Log.d(TAG, "onNotificationMessageArrived . " + miPushMessage.toString());
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onReceiveRegisterResult . " + miPushCommandMessage.toString());
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onCommandResult . " + miPushCommandMessage.toString());
    }

    @Override
    public void onRequirePermissions(Context context, String[] permissions) {
        // Concatenating a String array logs its type and identity hash, not the permission names
        // it holds.
        Log.d(TAG, "onRequirePermissions . " + permissions.toString());
    }
}
