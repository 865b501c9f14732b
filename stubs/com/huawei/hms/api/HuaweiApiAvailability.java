// Stand-in for Huawei Mobile Services (outside code, not served): HuaweiApiAvailability.
// Plays a device without HMS Core: the services are always missing.
package com.huawei.hms.api;

import android.content.Context;

public class HuaweiApiAvailability {
    public static final int SUCCESS = 0;
    public static final int SERVICE_MISSING = 1;

    private static final HuaweiApiAvailability sInstance = new HuaweiApiAvailability();

    public static HuaweiApiAvailability getInstance() {
        return sInstance;
    }

    public int isHuaweiMobileServicesAvailable(Context context) {
        return SERVICE_MISSING;
    }
}
