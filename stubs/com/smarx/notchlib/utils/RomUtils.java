// Stand-in for the notchlib notch-screen library's ROM helper (outside code, not on Maven
// Central): a small working replacement that reads the vendor from android.os.Build.
package com.smarx.notchlib.utils;

import android.os.Build;

public class RomUtils {

    public static class RomInfo {
        private String name;
        private String version;

        public String getName() {
            return name;
        }

        public String getVersion() {
            return version;
        }
    }

    public static boolean isHuawei() {
        return is("huawei") || is("honor");
    }

    public static boolean isOppo() {
        return is("oppo") || is("realme") || is("oneplus");
    }

    public static boolean isVivo() {
        return is("vivo");
    }

    public static boolean isXiaomi() {
        return is("xiaomi") || is("redmi");
    }

    /** The vendor name (lower case brand) and the build's display version. */
    public static RomInfo getRomInfo() {
        RomInfo info = new RomInfo();
        info.name = Build.BRAND == null ? "" : Build.BRAND.toLowerCase();
        info.version = Build.DISPLAY;
        return info;
    }

    private static boolean is(String vendor) {
        return vendor.equalsIgnoreCase(Build.BRAND) || vendor.equalsIgnoreCase(Build.MANUFACTURER);
    }
}
