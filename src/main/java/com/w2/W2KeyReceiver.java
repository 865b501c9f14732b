/*
 * Turns side-key broadcasts for PTT and FN presses and releases into method calls on the device
 * method channel for the Flutter side. If that channel is not set, the key event is dropped and
 * MainActivity is started instead. A PTT press is forwarded first and then may relaunch
 * MainActivity, depending on shared StaticDate flags and whether the application is in the
 * background.
 */
package com.w2;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.MainActivity;
import com.velreren.gzb.data.StaticDate;
import com.velreren.gzb.utils.MethodChannelUtils;

import java.util.Random;

public class W2KeyReceiver extends BroadcastReceiver {
    private static final String TAG = "W2KeyReceiver";

    // 按下 PTT 键的广播
    public static final String PTT_DOWN_INTENT = "android.intent.action.side_key.keydown.PTT";

    // 松开 PTT 键的广播
    public static final String PTT_UP_INTENT = "android.intent.action.side_key.keyup.PTT";

    // 按下 FN 键的广播
    public static final String FN_DOWN_INTENT = "android.intent.action.side_key.keydown.FN";

    // 松开 FN 键的广播
    public static final String FN_UP_INTENT = "android.intent.action.side_key.keyup.FN";

    private static final String PTT_TALK_STRING = "TALK";

    private static final String SOS_STRING = "SOS";

    private static final String CALL_STRING = "CALL";


    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.d(TAG, "W2KeyReceiver onReceive()  action: " + action);
        // Without the channel the event cannot reach Flutter, so the app is opened; NEW_TASK is
        // needed because a receiver context is not an activity.
        if (MethodChannelUtils.getDeviceChannel() == null) {
            Log.e(TAG, "W2KeyReceiver onReceive() MethodChannelUtils.getW2ChannelChannel() == null ");
            Intent intent2 = new Intent(context, MainActivity.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            MainActivity.startActivity(context, intent2);
            return;
        }
        // A switch on a String throws NullPointerException if the broadcast carries no action.
        switch (action) {
            case PTT_DOWN_INTENT:
                // Flutter is told about the press before any relaunch checks, so it is told even
                // when a restart follows.
                MethodChannelUtils.getDeviceChannel().invokeMethod("W2.onPTTDown", null);
                // One-shot flag: it is reset to false after the relaunch, so only the first PTT
                // press after it is set restarts the activity.
                if(StaticDate.isOnDestroyBefore){
                    Log.e(TAG, "W2KeyReceiver onReceive() StaticDate.isOnDestroyBefore");
                    restartMainActivity(context);
                    StaticDate.isOnDestroyBefore = false;
                    return;
                }
                // While the intercom is connected, a press never relaunches the activity, even
                // from the background.
                if (StaticDate.isIntercomConnected){
                    Log.e(TAG, "W2KeyReceiver onReceive() StaticDate.isIntercomConnected");
                    return;
                }
                // Brings the app forward only when it runs in the background; in the foreground
                // the press is just forwarded.
                if (GzbFlutterApplication.isRunInBackground){
                    Log.d(TAG,
                            "GzbFlutterApplication.isRunInBackground");
                    restartMainActivity(context);
                }
                break;
            case PTT_UP_INTENT:
                MethodChannelUtils.getDeviceChannel().invokeMethod("W2.onPTTUp", null);
                break;
            case FN_DOWN_INTENT:
                MethodChannelUtils.getDeviceChannel().invokeMethod("W2.onFNDown", null);
                break;
            case FN_UP_INTENT:
                MethodChannelUtils.getDeviceChannel().invokeMethod("W2.onFNUp", null);
                break;
            default:
                break;
        }
    }

    private void restartMainActivity(Context context){
        Intent intent = new Intent(context,MainActivity.class);
        // Request code is random from 0 to 99; with FLAG_UPDATE_CURRENT a repeated code for the
        // same intent reuses and updates the existing PendingIntent.
        PendingIntent pi = PendingIntent.getActivity(context,new Random().nextInt(100),intent,PendingIntent.FLAG_UPDATE_CURRENT);
        try {
            pi.send();
        } catch (PendingIntent.CanceledException e) {
            e.printStackTrace();
        }
    }
}
