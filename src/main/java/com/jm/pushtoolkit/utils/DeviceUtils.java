/*
 * Static helpers that read device facts from Build, secure settings, PowerManager and the battery
 * broadcast. Most return a Build field unchanged. The others choose between API-level branches,
 * and the brand checks compare Build.BRAND and Build.MANUFACTURER with fixed name lists, ignoring
 * case.
 */
package com.jm.pushtoolkit.utils;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

public class DeviceUtils {
    private DeviceUtils() {
    }
    private static final String TAG = "DeviceUtils";

    public static int getSDKVersion() {
        return Build.VERSION.SDK_INT;
    }

    public static String getOSVersion() {
        return Build.VERSION.RELEASE;
    }

    public static String getBuildID() {
        return Build.ID;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    public static String getProduct() {
        return Build.PRODUCT;
    }

    public static String getSerial() {
        return Build.SERIAL;
    }

    public static String getDevice() {
        return Build.DEVICE;
    }

    public static String getDeviceName(Context ctx) {
        // Only an exception falls back to Build.DEVICE, so a missing setting returns null.
        try {
            return Settings.Secure.getString(ctx.getContentResolver(), "bluetooth_name");
        } catch (Exception e) {
            return getDevice();
        }
    }

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getStringSupportedABIS() {
        String strAbis = null;
        // Below API 21, strAbis stays null and the method returns the string "null".
        if (getSDKVersion() >= 21) {
            String[] supportedABIS = Build.SUPPORTED_ABIS;

            StringBuilder strBuilder = new StringBuilder();
            // Joins the names with spaces and removes the last space: {"arm64-v8a", "armeabi-v7a"}
            // gives "arm64-v8a armeabi-v7a". An empty array leaves an empty string, which also
            // becomes "null" below.
            if (supportedABIS.length > 0) {
                for (String abi : supportedABIS) {
                    strBuilder.append(abi);
                    strBuilder.append(" ");
                }
                strBuilder.deleteCharAt(strBuilder.lastIndexOf(" "));
            } else {
                strBuilder.append("");
            }
            strAbis = strBuilder.toString();
        }

        if (TextUtils.isEmpty(strAbis)) {
            strAbis = "null";
        }

        return strAbis;
    }

    public static boolean isCharging(Context ctx) {
        IntentFilter ifilter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // A null receiver registers nothing and returns the current sticky battery intent, or null
        // if there is none.
        Intent batteryStatus = ctx.registerReceiver(null, ifilter);
        if(null == batteryStatus)
        {
            return false;
        }
        int p = batteryStatus.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        // EXTRA_PLUGGED defaults to 0 here, which matches none of the plugged types. Wireless
        // charging is counted only from API 17, where that constant exists.
        return p == BatteryManager.BATTERY_PLUGGED_AC || p == BatteryManager.BATTERY_PLUGGED_USB
                || (Build.VERSION.SDK_INT >= 17 && p == BatteryManager.BATTERY_PLUGGED_WIRELESS);
    }

    public static boolean isIdle(Context context) {
        // Idle means doze mode or a non-interactive screen
        PowerManager pm = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= 23) {
            // By De Morgan this equals isDeviceIdleMode() || !isInteractive(): the device is idle
            // in Doze or when it is not interactive. API 20 to 22 check interactivity only, and
            // older levels check the screen state.
            return !(!pm.isDeviceIdleMode() && pm.isInteractive());
        } else if (Build.VERSION.SDK_INT >= 20) {
            return !pm.isInteractive();
        } else {
            return !pm.isScreenOn();
        }
    }

    /**
     * 检查是否为省电模式
     */
    public static boolean checkIfPowerSaverModeEnabled(Context context) {
        // Stays false below API 21, where isPowerSaveMode does not exist, and when the lookup
        // throws.
        boolean isPowerSaverModeEnabled = false;
        PowerManager pm = null;
        try {
            if (Build.VERSION.SDK_INT >= 21) {
                pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                isPowerSaverModeEnabled = pm.isPowerSaveMode();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return isPowerSaverModeEnabled;
    }

    /**
     * 是否是华为手机 包括荣耀
     */
    public static boolean isHuaWeiDevice() {
        // Either the brand or the manufacturer may match; compareToIgnoreCase(...) == 0 serves as
        // a case-insensitive equality test. Every device that isHonorDevice accepts is accepted
        // here too.
        return "HUAWEI".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "HONOR".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "NZONE".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "NOVA".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "HINOVA".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "PTAC".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "TDTech".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "HUAWEI".equalsIgnoreCase(android.os.Build.MANUFACTURER) ||
                "HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /**
     * Honor phones (brand or maker HONOR), which Honor's own push serves.
     */
    public static boolean isHonorDevice() {
        return "HONOR".equalsIgnoreCase(android.os.Build.BRAND) ||
                "HONOR".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /**
     * 是否是Oppo手机
     */
    public static boolean isOppoDevice() {
        // Any of three brand names, or the single maker name, qualifies.
        return "OPPO".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "REALME".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "ONEPLUS".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "OPPO".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /**
     * 是否是vivo手机
     */
    public static boolean isVivoDevice() {
        return "VIVO".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "VIVO".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }

    /**
     * 是否是小米手机，包括Redmi
     */
    public static boolean isXiaoMiDevice() {
        // Any of three brand names, or the maker name, qualifies; case is ignored.
        return "XIAOMI".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "REDMI".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "BLACKSHARK".compareToIgnoreCase(android.os.Build.BRAND) == 0 ||
                "XIAOMI".equalsIgnoreCase(android.os.Build.MANUFACTURER);
    }
}
