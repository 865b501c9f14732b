/*
 * Flutter channel named DeviceChannel that answers calls named "Vendor.action" and passes headset
 * and side-key events to Dart. Incoming calls go through callHandler to handlerMethod, which
 * always replies with a map holding one result entry. Each register method adds a broadcast
 * receiver on the application context, and its matching unregister removes it. The onDellKing
 * methods push events to Dart with no arguments.
 */
package com.velreren.gzb.channel;

import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothHeadset;
import android.content.Context;
import android.content.IntentFilter;
import android.media.AudioManager;

import androidx.annotation.NonNull;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.dellking.DellKingBluetoothDKPTTReceiver;
import com.w2.W2KeyReceiver;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

public class DeviceChannel extends BaseChannel {
  public static final String TAG = "DeviceChannel";

  DellKingBluetoothDKPTTReceiver bluetoothDKPTTReceiver;

  W2KeyReceiver w2KeyReceiver;

  Context appContext;

  public DeviceChannel(Context appContext, BinaryMessenger messenger) {
    super(messenger, TAG);
    this.appContext = appContext;
    setMethodCallHandler(callHandler);
  }

  MethodCallHandler callHandler = new MethodCallHandler() {
    @Override
    public void onMethodCall(@NonNull MethodCall call, @NonNull Result result) {
      String method = call.method;
      Log.d(TAG, "onMethodCall() method:" + method);
      // The reply is a success even for a malformed name; the payload then holds an empty string.
      Map<String, Object> resultMap = handlerMethod(method);
      result.success(resultMap);
    }
  };

  public Map<String, Object> handlerMethod(String method) {
    Object args = "";
    Map<String, Object> resultMap = new HashMap();
    try {
      // The dot is escaped because split takes a regex, and a bare dot would match every
      // character. For example, "W2.foo" gives key "W2" and method "foo", so the result is true.
      // "W2" alone has no second part, so the index error is swallowed and args stays "".
      String[] split = method.split("\\.");
      String key = split[0];
      method = split[1];
      // Keys are case-sensitive; any other key, such as "Other.x", leaves args as the empty
      // string.
      switch (key) {
        case "W2":
          args = handlerW2(method);
          break;
        case "Dellking":
          args = handlerDellking(method);
          break;
      }
    } catch (Exception e) {//截取异常 获取不到参数
    }
    resultMap.put(KEY_RESULT, args);
    return resultMap;
  }


  public Object handlerW2(String method) {
    switch (method) {
    }
    return true;
  }


  public Object handlerDellking(String method) {
    switch (method) {
    }
    return true;
  }

  public void registerReceiverW2() {
    w2KeyReceiver = new W2KeyReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addAction("android.intent.action.side_key.keydown.PTT");
    filter.addAction("android.intent.action.side_key.keyup.PTT");
    filter.addAction("android.intent.action.side_key.keydown.FN");
    filter.addAction("android.intent.action.side_key.keyup.FN");
    // With no context, the receiver object is still stored but never registered.
    if (appContext != null) {
      appContext.registerReceiver(w2KeyReceiver, filter);
    }
  }

  public void unRegisterReceiverW2() {
    if (w2KeyReceiver != null && appContext != null) {
      // Clearing the field turns a second call into a no-op, because unregistering a receiver that
      // is not registered throws IllegalArgumentException.
      appContext.unregisterReceiver(w2KeyReceiver);
      w2KeyReceiver = null;
    }
  }

  public void registerReceiverDellking() {
    bluetoothDKPTTReceiver = new DellKingBluetoothDKPTTReceiver();
    IntentFilter filter = new IntentFilter();
    filter.addCategory("android.bluetooth.headset.intent.category.companyid.85");
    filter.addAction(AudioManager.ACTION_SCO_AUDIO_STATE_UPDATED);
    filter.addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED);
    filter.addAction(BluetoothHeadset.ACTION_VENDOR_SPECIFIC_HEADSET_EVENT);
    filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
    if (appContext != null) {
      appContext.registerReceiver(bluetoothDKPTTReceiver, filter);
    }
  }

  public void unRegisterReceiverDellking() {
    if (bluetoothDKPTTReceiver != null && appContext != null) {
      appContext.unregisterReceiver(bluetoothDKPTTReceiver);
      bluetoothDKPTTReceiver = null;
    }
  }


  public void onDellKingDisconnected() {
    // Null arguments and no result callback, so Dart gets a bare notification and nothing comes
    // back here.
    invokeMethod("DellKing.onDisconnected", null);
  }

  public void onDellKingClickDown() {
    invokeMethod("DellKing.onClickDown", null);
  }

  public void onDellKingClickUp() {
    invokeMethod("DellKing.onClickUp", null);
  }

}
