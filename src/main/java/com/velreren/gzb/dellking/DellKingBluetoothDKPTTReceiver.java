/*
 * Turns button and connection events from a Bluetooth push-to-talk headset into app actions. A
 * vendor-specific headset event carries a name (TALK, SOS or CALL) and an integer value. TALK
 * press and release call the device channel from MethodChannelUtils, while SOS and CALL send new
 * broadcast intents. A2DP disconnection of a device whose name contains dellking is reported to
 * the same channel. Nothing is handled while that channel is null, and exceptions raised during
 * handling are caught and ignored.
 */
package com.velreren.gzb.dellking;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.velreren.gzb.utils.MethodChannelUtils;

/**
 * DellKing 蓝牙对讲设备
 * PTT 广播接收器
 *
 */

public class DellKingBluetoothDKPTTReceiver extends BroadcastReceiver {

    /**
     * Broadcast when the SOS event arrives with value 1.
     */
    public static final String SOSBUTTONINTENT = "android.intent.action.SOS_BUTTON";

    /**
     * Broadcast for a CALL event with value 1; CALL_REJECT_INTENT is broadcast for value 0.
     */
    public static final String CALL_ACCEPT_INTENT = "android.intent.action.CALL.accept";

    public static final String CALL_REJECT_INTENT = "android.intent.action.CALL.reject";
    private static final String TAG = "BluetoothDKPTTReceiver";

    public static final String PTT_TALK_DOWN_INTENT = "android.intent.action.PTT.down";

    public static final String PTT_TALK_UP_INTENT = "android.intent.action.PTT.up";

    /**
     * Event names are compared with exact equals, so case must match what the headset sends.
     */
    private static final String PTT_TALK_STRING = "TALK";

    private static final String SOS_STRING = "SOS";

    private static final String CALL_STRING = "CALL";

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // This check comes first, so every event is ignored until the channel is set,
            // including SOS and CALL, which only broadcast.
            if (MethodChannelUtils.getDeviceChannel() == null) {
                Log.e(TAG, "DellKing MethodChannelUtils.getDeviceChannel() is null");
                return;
            }
            final String action = intent.getAction();
            Log.d(TAG, "DellKing action: " + action);
            if (BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT.equals(action)) {
                @SuppressWarnings("unchecked")
                Object[] args = (Object[]) intent.getExtras().get(
                        BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS);
                Object arg0 = args[0];
                Object arg1 = args[1];

                Log.v(TAG, "DellKing Debug BT arg0: " + arg0);
                Log.v(TAG,"DellKing Debug BT arg1: " + arg1);
                // The casts expect a String name and an Integer value. Another type, or fewer than
                // two arguments, throws and ends in the catch below.
                String eventName = (String) args[0];
                Integer eventValue = (Integer) args[1];
                Log.v(TAG,"DellKing Debug BT eventName: " + eventName);
                Log.v(TAG,"DellKing Debug BT eventValue: " + eventValue);

                if (eventName.equals(PTT_TALK_STRING)) {
                    Log.v(TAG, "DellKing Debug BT PTT ");
                    // Here 1 means pressed and 0 means released; any other value does nothing.
                    if (eventValue == 1) {
                        //PTT按下开始录音
                        MethodChannelUtils.getDeviceChannel().onDellKingClickDown();

                    } else if (eventValue == 0) {
                        //PTT按下松开 停止录音
                        MethodChannelUtils.getDeviceChannel().onDellKingClickUp();

                    }

                } else if (eventName.equals(SOS_STRING)) {
                    Log.v(TAG, "DellKing Debug BT SOS ");
                    // Only a press (1) raises SOS; the else branch takes no action.
                    if (eventValue == 1) {
                        Intent SOSIntent = new Intent(SOSBUTTONINTENT);
                        context.sendBroadcast(SOSIntent);

                    } else {
                        int i = eventValue;

                    }

                } else if (eventName.equals(CALL_STRING)) {
                    Log.v(TAG, "DellKing Debug BT CALL");
                    if (eventValue == 1) {
                        Intent AcceptCallIntent = new Intent(CALL_ACCEPT_INTENT);
                        context.sendBroadcast(AcceptCallIntent);

                    } else if (eventValue == 0) {
                        Intent RejectCallIntent = new Intent(CALL_REJECT_INTENT);
                        context.sendBroadcast(RejectCallIntent);

                    }

                }
            } else if (BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED.equals(action)) {
                Log.v(TAG,"DellKing CONNECTION_STATE_CHANGED");
                // The -1 default marks a missing state extra, which never matches
                // STATE_DISCONNECTED, so such intents fall through.
                int state = intent.getIntExtra(BluetoothA2dp.EXTRA_STATE, -1);
                if (state == BluetoothHeadset.STATE_DISCONNECTED) {
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    if (device != null && device.getName() != null) {
                        Log.v(TAG,"device: " +device.getName() + " disconnected");
                        // The name is lower-cased before matching, so DellKing and DELLKING both
                        // qualify. Other disconnecting devices are only logged.
                        if (device.getName().toLowerCase().contains("dellking")) {
                            MethodChannelUtils.getDeviceChannel().onDellKingDisconnected();
                        }
                    }
                    Log.v(TAG,"DellKing STATE_DISCONNECTED 444444");
        }
            }
        }catch (Exception e) {

        }
    }

}
