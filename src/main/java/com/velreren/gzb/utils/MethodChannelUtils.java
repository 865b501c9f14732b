/*
 * Keeps a static registry of five Flutter method channels keyed by fixed names. initializeOnCreate
 * builds them from a Context and BinaryMessenger. attachActivity hands each registered channel the
 * Activity, the typed getters cast entries back to their concrete classes, and teardownChannel
 * detaches handlers and empties the map. initializeOnCreate must run before attachActivity or the
 * getters, which otherwise return null, as they do again after teardown. setWindowSecure
 * separately toggles screenshot protection on an Activity window.
 */
package com.velreren.gzb.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.view.WindowManager;

import com.velreren.gzb.channel.BaseChannel;
import com.velreren.gzb.channel.DeviceChannel;
import com.velreren.gzb.channel.GzbChannel;
import com.velreren.gzb.channel.MediaChannel;
import com.velreren.gzb.channel.SystemChannel;
import com.velreren.gzb.channel.UtilsChannel;

import io.flutter.plugin.common.BinaryMessenger;

import java.util.HashMap;
import java.util.Map;

public class MethodChannelUtils {

    private static final String TAG = "MethodChannelUtils";
    /**
     * Keys are literal strings repeated in initializeOnCreate, attachActivity and the getters, so
     * renaming one means changing every occurrence or lookups return null.
     */
    private static Map<String, BaseChannel> channelMap = new HashMap<>();


    public static void initializeOnCreate(
            Context context, BinaryMessenger messenger) {
        if (channelMap == null) {
            Log.e(TAG, "initializeOnCreate() channelMap == null");
            return;
        }
        // A second call overwrites each key with a fresh channel instance built from the new
        // context and messenger.
        BaseChannel deviceChannel = new DeviceChannel(context, messenger);
        channelMap.put("DeviceChannel", deviceChannel);
        BaseChannel systemChannel = new SystemChannel(context, messenger);
        channelMap.put("SystemChannel", systemChannel);
        BaseChannel gzbChannel = new GzbChannel(context, messenger);
        channelMap.put("GzbChannel", gzbChannel);
        BaseChannel utilsChannel = new UtilsChannel(context, messenger);
        channelMap.put("UtilsChannel", utilsChannel);
        BaseChannel mediaChannel = new MediaChannel(context, messenger);
        channelMap.put("MediaChannel", mediaChannel);
    }

    public static void teardownChannel() {
        if (channelMap == null) {
            Log.e(TAG, "teardownChannel() channelMap == null");
            return;
        }
        // Every registered channel gets a null method call handler before the map is emptied, so
        // teardown covers whatever was put in, not a fixed list.
        for (Map.Entry<String, BaseChannel> entry : channelMap.entrySet()) {
            BaseChannel channel = entry.getValue();
            channel.setMethodCallHandler(null);
        }
        channelMap.clear();
    }

    public static void attachActivity(Activity activity) {
        if (channelMap == null) {
            Log.e(TAG, "attachActivity() channelMap == null");
            return;
        }
        // The same variable and the same log text serve both the DeviceChannel and SystemChannel
        // lookups, so a missing DeviceChannel is logged as "systemChannel is null".
        BaseChannel systemChannel = channelMap.get("DeviceChannel");
        if (systemChannel != null) {
            systemChannel.attachActivity(activity);
        } else{
            Log.e(TAG, "attachActivity() systemChannel is null");
        }
        systemChannel = channelMap.get("SystemChannel");
        if (systemChannel != null) {
            systemChannel.attachActivity(activity);
        } else{
            Log.e(TAG, "attachActivity() systemChannel is null");
        }
        BaseChannel gzbChannel = channelMap.get("GzbChannel");
        if (gzbChannel != null) {
            gzbChannel.attachActivity(activity);
        } else{
            Log.e(TAG, "attachActivity() gzbChannel is null");
        }
        BaseChannel utilsChannel = channelMap.get("UtilsChannel");
        if (utilsChannel != null) {
            utilsChannel.attachActivity(activity);
        } else{
            Log.e(TAG, "attachActivity() utilsChannel is null");
        }
        BaseChannel mediaChannel = channelMap.get("MediaChannel");
        if (mediaChannel != null) {
            mediaChannel.attachActivity(activity);
        } else{
            Log.e(TAG, "attachActivity() mediaChannel is null");
        }
    }

    /**
     * These casts rely on each key holding the matching class as stored in initializeOnCreate;
     * before that call, or after teardown, they return null.
     */
    public static DeviceChannel getDeviceChannel() {
        return (DeviceChannel) channelMap.get("DeviceChannel");
    }

    public static SystemChannel getSystemChannel() {
        return (SystemChannel) channelMap.get("SystemChannel");
    }

    public static GzbChannel getGzbChannel() {
        return (GzbChannel) channelMap.get("GzbChannel");
    }

    public static UtilsChannel getUtilsChannel() {
        return (UtilsChannel) channelMap.get("UtilsChannel");
    }

    public static void setWindowSecure(Activity activity, boolean secure) {
        // The current FLAG_SECURE bit is tested first so the window is only changed when the state
        // actually differs, e.g. secure=true on an already secure window returns without touching
        // it.
        if (secure) {
            /**
             * 防止截屏 WindowManager.LayoutParams.FLAG_SECURE
             */
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)
                    != 0) {
                return;
            }
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);

        } else {
            if ((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_SECURE)
                    == 0) {
                return;
            }
            // Clearing only this flag leaves every other window flag as it was.
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }
}
