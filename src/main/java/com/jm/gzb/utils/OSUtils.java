package com.jm.gzb.utils;

import android.os.Build;

public class OSUtils {

    /**
     * Screens with a water-drop notch: cut-out support exists from Android P, and the notch is
     * reported by OPPO, vivo, Huawei and Xiaomi devices of that era.
     */
    public static boolean isWaterDropDisplay() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        String brand = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        return brand.contains("oppo") || brand.contains("vivo") || brand.contains("huawei")
                || brand.contains("honor") || brand.contains("xiaomi") || brand.contains("redmi");
    }
}
