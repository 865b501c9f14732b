/*
 * Turns system broadcasts into starts of PushService, choosing flags by action. Unlocking the
 * screen sends keep-alive, WAKE_PUSH_ACTION sends a heartbeat ping, and a connectivity change
 * sends the connect-policy flag only when the reported network is connected. Any other action,
 * including the power-mode changes after their state is logged, sends both flags false. The
 * overloads of wakePushService all funnel into the three-argument form, which, like heatBeat,
 * turns a start failure into a warning.
 */
package com.jm.pushtoolkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.PowerManager;
import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;

/**
 * 广播接收器
 *
 * <p>
 * 根据系统及唤醒广播启动推送服务
 */
public class PushReceiver extends BroadcastReceiver {

    public static final String WAKE_PUSH_ACTION = "com.wake.push";
    public static final int WAKE_REQUEST_CODE = 2222;
    private static final String TAG = "PushReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

        // Without an action none of the branches can match, so the broadcast is dropped here.
        if (intent == null || TextUtils.isEmpty(intent.getAction())) {
            Log.e(TAG, "intent is null or intent.getAction() is null");
            return;
        }

        Log.w(TAG, "onReceive: " + intent.getAction());

        try {
            if (intent.getAction().equals(Intent.ACTION_USER_PRESENT)) {
                wakePushService(context, true);
                return;
            } else if (intent.getAction().equals(WAKE_PUSH_ACTION)) {
                heatBeat(context);
                return;
            } else if (intent.getAction().equals(PowerManager.ACTION_DEVICE_IDLE_MODE_CHANGED) || intent.getAction().equals(PowerManager.ACTION_POWER_SAVE_MODE_CHANGED)) {
                PowerManager powerManager = context.getSystemService(PowerManager.class);
                if (powerManager != null) {
                    Log.i(TAG, "isDoze: " + powerManager.isDeviceIdleMode() + " isPowerSaveMode: " + powerManager.isPowerSaveMode() + " isIgnoringBatteryOptimizations: " + powerManager.isIgnoringBatteryOptimizations(context.getPackageName()));
                }
            }

            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);

                NetworkInfo aNetworkInfo = null;

                // Reads the network type the broadcast is about, not the active network; a WiFi
                // disconnect while mobile data is up is therefore reported as disconnected.
                int netType = intent.getExtras().getInt(
                        ConnectivityManager.EXTRA_NETWORK_TYPE);
                // 当前网络为wifi
                boolean isWifiNetwork = netType == ConnectivityManager.TYPE_WIFI;
                boolean isMobileNetwork = netType == ConnectivityManager.TYPE_MOBILE;
                aNetworkInfo = connectivityManager.getNetworkInfo(netType);

                boolean isCurrentNetConnected = aNetworkInfo.isConnected();

                if (isWifiNetwork) {
                    Log.w(TAG,
                            ("WiFi" + (isCurrentNetConnected ? " - CONNECTED"
                                    : " - DISCONNECTED")));
                } else if (isMobileNetwork) {
                    Log.w(TAG, ("Mobile" + (isCurrentNetConnected ? " - CONNECTED"
                            : " - DISCONNECTED")));
                } else {
                    Log.w(TAG, aNetworkInfo.getTypeName()
                            + (isCurrentNetConnected ? " - CONNECTED"
                            : " - DISCONNECTED"));
                }

                // A disconnect only logs; the service is started only when this network came up,
                // e.g. WiFi connected gives keepalive false and connect_policy true.
                if (isCurrentNetConnected) {
                    wakePushService(context, false, true);
                }
            } else {
                // Covers power-mode broadcasts and any other action this receiver gets, with
                // keepalive and connect_policy both false.
                wakePushService(context);
            }
        } catch (Exception e) {
            Log.e(TAG, "error occurred while handing push event " + e);
        }
    }

    private void wakePushService(Context context) {
        wakePushService(context, false);
    }

    private void wakePushService(Context context, boolean keepalive) {
        wakePushService(context, keepalive, false);
    }

    /**
     * These key strings are the only way the two flags reach PushService; a different key would
     * leave the service without them.
     */
    private void wakePushService(Context context, boolean keepalive, boolean connect_policy) {
        try {
            Intent push = new Intent(context, PushService.class);
            push.putExtra("PUSH_EXECUTE_KEEP_ALIVE_EXTRA", keepalive);
            push.putExtra("PUSH_CONNECT_POLICY_EXTRA", connect_policy);
            context.startService(push);
        } catch (Exception e) {
            Log.w(TAG, "CAN NOT wake push service:" + e);
        }
    }

    /**
     * Sends only the heartbeat flag, without the keep-alive or connect-policy extras that
     * wakePushService sets.
     */
    private void heatBeat(Context context) {
        try {
            Intent push = new Intent(context, PushService.class);
            push.putExtra("PUSH_EXECUTE_KEEP_ALIVE_PING_BY_HEART_BEAT", true);
            context.startService(push);
        } catch (Exception e) {
            Log.w(TAG, "CAN NOT wake push service:" + e);
        }
    }
}
