package com.velreren.gzb.utils;

import android.os.Build;

/**
 * Device checks of the app. The brand checks are those of the push toolkit's DeviceUtils.
 */
public class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * True on the maker's own handsets, which report "GZB" as brand or manufacturer.
     */
    public static boolean isGzbDevice() {
        return "GZB".equalsIgnoreCase(Build.BRAND) || "GZB".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaWeiDevice() {
        return com.jm.pushtoolkit.utils.DeviceUtils.isHuaWeiDevice();
    }

    public static boolean isOppoDevice() {
        return com.jm.pushtoolkit.utils.DeviceUtils.isOppoDevice();
    }
}
