package com.gzb.utils;

import android.os.Build;

import java.util.UUID;

public class StringUtils {

    /**
     * An id built from the device's build fields, the same for every call on one device, e.g.
     * "ffffffff-a1b2-c3d4-0000-00000000e5f6".
     */
    public static String getDeviceUniqueID() {
        String devInfo = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL
                + Build.PRODUCT + Build.HARDWARE;
        return new UUID(devInfo.hashCode(), (long) Build.FINGERPRINT.hashCode() << 32 | (Build.ID.hashCode() & 0xffffffffL)).toString();
    }
}
