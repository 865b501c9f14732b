/*
 * Stores and reads one device id string in the device_configs preference file. getDeviceId returns
 * null until setDeviceId has run, and writes go through apply(), so they are committed
 * asynchronously.
 */
package com.velreren.gzb.difference;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

/**
 * 存储非敏感信息
 */
public class OldDeviceConfigs {

    public static final String DEVICE_CONFIGS = "device_configs";

    /**
     * Key for the id inside device_configs. Changing it would make ids saved earlier unreadable.
     */
    public static final String DEVICE_ID = "device_id";

    public static final String TAG = "DeviceConfigs";


    /**
     * 保存 设备id
     *
     * @param context app 页面
     * @param id      设备id
     */
    public static void setDeviceId(Context context, String id) {
        Log.d(TAG,"setDeviceId:id" + id);
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_CONFIGS, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putString(DEVICE_ID, id).apply();
    }

    /**
     * 获取 设备id
     *
     * @param context app 页面
     * @return 设备id，未保存过则为 null
     */
    public static String getDeviceId(Context context) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(DEVICE_CONFIGS, Context.MODE_PRIVATE);
        return sharedPreferences.getString(DEVICE_ID, null);
    }

}
