/*
 * Receives Xiaomi push callbacks, and only a notification click does any work. A click starts
 * MainActivity with an Intent carrying the message id and the message itself, which
 * ResolPushIntentManager.resolFromXiaoMi reads back under the same two keys. All other callbacks
 * only log.
 */
package com.velreren.gzb.push;

import android.content.Context;
import android.content.Intent;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.MainActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

public class XiaoMiMessageReceiver extends PushMessageReceiver {

	public static final String KEY_GZB_XIAO_MI_PUSH_NOTIFICATION_CLICKED = "GZB_XIAO_MI_PUSH_NOTIFICATION_CLICKED";
	public static final String TAG = "XiaoMiMessageReceiver";

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		Log.d(TAG,"onNotificationMessageClicked is called. " + message.toString());
		Intent intent = new Intent();
		// Starting an Activity from a receiver's non-Activity Context needs
		// FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 绑定message
		intent.putExtra("messageId", message.getMessageId());
		// Stored as a Serializable extra and read back with getSerializableExtra plus a cast, so
		// the key must match "key_message" in resolFromXiaoMi.
		intent.putExtra("key_message", message);
		MainActivity.startActivity(context, intent);
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		Log.d(TAG,"onReceivePassThroughMessage . " + message.toString());
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		Log.d(TAG,"onNotificationMessageArrived . " + message.toString());
	}

	@Override
	@Deprecated
	public void onReceiveMessage(Context context, MiPushMessage message) {
		Log.d(TAG,"onReceiveMessage . " + message.toString());
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		Log.d(TAG,"onReceiveRegisterResult . " + message.toString());
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		Log.d(TAG,"onCommandResult . " + message.toString());
	}

	@Override
	public void onRequirePermissions(Context context, String[] permissions) {
		// Logs the array's default toString, its type and hash, not the permission names.
		Log.d(TAG,"onRequirePermissions . " + permissions.toString());
	}
}
