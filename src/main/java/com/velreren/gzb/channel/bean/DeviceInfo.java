package com.velreren.gzb.channel.bean;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

/**
 * Device facts sent to Flutter as JSON by System.getDeviceInfo: brand, model, manufacturer,
 * osVersion (Build.VERSION.RELEASE), sdkInt and deviceId (Settings.Secure.ANDROID_ID).
 */
public class DeviceInfo {

    private String brand;
    private String model;
    private String manufacturer;
    private String osVersion;
    private int sdkInt;
    private String deviceId;

    public static DeviceInfo getDeviceInfo(Context context) {
        DeviceInfo deviceInfo = new DeviceInfo();
        deviceInfo.brand = Build.BRAND;
        deviceInfo.model = Build.MODEL;
        deviceInfo.manufacturer = Build.MANUFACTURER;
        deviceInfo.osVersion = Build.VERSION.RELEASE;
        deviceInfo.sdkInt = Build.VERSION.SDK_INT;
        deviceInfo.deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return deviceInfo;
    }

    public String getBrand() {
        return brand;
    }

    public String getModel() {
        return model;
    }

    public String getManufacturer() {
        return manufacturer;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public int getSdkInt() {
        return sdkInt;
    }

    public String getDeviceId() {
        return deviceId;
    }
}
