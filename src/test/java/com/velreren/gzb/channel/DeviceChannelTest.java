package com.velreren.gzb.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;

import com.velreren.gzb.MainActivity;
import com.velreren.gzb.data.StaticDate;
import com.velreren.gzb.start.AppHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import io.flutter.embedding.engine.dart.DartMessenger;

/** Push-to-talk keys: W2 side keys and DellKing headset events reach Dart on DeviceChannel. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChannelTest {

    private static List<String> deviceCalls(AppHost host) {
        List<String> methods = new ArrayList<>();
        for (DartMessenger.Call call : host.callsToDart()) {
            if (call.channel.equals("DeviceChannel")) {
                methods.add(call.method);
            }
        }
        return methods;
    }

    private static Intent headsetEvent(String name, int value) {
        return new Intent(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT)
                .addCategory(BluetoothHeadset.VENDOR_SPECIFIC_HEADSET_EVENT_COMPANY_ID_CATEGORY + ".85")
                .putExtra(BluetoothHeadset.EXTRA_VENDOR_SPECIFIC_HEADSET_EVENT_ARGS, new Object[]{name, value});
    }

    @Test
    public void w2SideKeysReachDart() {
        StaticDate.isOnDestroyBefore = false;
        StaticDate.isIntercomConnected = false;
        AppHost host = AppHost.launch();
        for (String action : new String[]{"keydown.PTT", "keyup.PTT", "keydown.FN", "keyup.FN"}) {
            host.app.sendBroadcast(new Intent("android.intent.action.side_key." + action));
        }
        AppHost.idle();
        assertEquals(List.of("W2.onPTTDown", "W2.onPTTUp", "W2.onFNDown", "W2.onFNUp"), deviceCalls(host));
    }

    @Test
    public void pttAfterMainActivityWasDestroyedOpensItAgainOnce() {
        AppHost host = AppHost.launch();
        StaticDate.isIntercomConnected = false;
        StaticDate.isOnDestroyBefore = true;
        shadowOf(host.app).clearNextStartedActivities();
        host.app.sendBroadcast(new Intent("android.intent.action.side_key.keydown.PTT"));
        AppHost.idle();
        assertEquals(MainActivity.class.getName(), shadowOf(host.app).getNextStartedActivity().getComponent().getClassName());
        assertEquals(false, StaticDate.isOnDestroyBefore);
        assertEquals(List.of("W2.onPTTDown"), deviceCalls(host));
    }

    @Test
    public void dellKingHeadsetEventsReachDart() {
        AppHost host = AppHost.launch();
        shadowOf(host.app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
        host.app.sendBroadcast(headsetEvent("TALK", 1));
        host.app.sendBroadcast(headsetEvent("TALK", 0));
        // SOS and CALL are handed on as the app's own broadcasts
        host.app.sendBroadcast(headsetEvent("SOS", 1));
        host.app.sendBroadcast(headsetEvent("CALL", 0));
        BluetoothDevice other = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
        shadowOf(other).setName("Car kit");
        BluetoothDevice dellking = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:66");
        shadowOf(dellking).setName("DellKing-H1");
        for (BluetoothDevice device : new BluetoothDevice[]{other, dellking}) {
            host.app.sendBroadcast(new Intent(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                    .putExtra(BluetoothProfile.EXTRA_STATE, BluetoothProfile.STATE_DISCONNECTED)
                    .putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        }
        AppHost.idle();
        assertEquals(List.of("DellKing.onClickDown", "DellKing.onClickUp", "DellKing.onDisconnected"), deviceCalls(host));
        List<String> broadcasts = new ArrayList<>();
        for (Intent sent : shadowOf(host.app).getBroadcastIntents()) {
            broadcasts.add(sent.getAction());
        }
        assertTrue(broadcasts.contains("android.intent.action.SOS_BUTTON"));
        assertTrue(broadcasts.contains("android.intent.action.CALL.reject"));
    }
}
