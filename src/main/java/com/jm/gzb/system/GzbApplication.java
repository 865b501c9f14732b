package com.jm.gzb.system;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.jm.gzb.R;
import com.jm.pushtoolkit.utils.DeviceUtils;

/**
 * The older application type: it knows whether the user started the app (from the launcher) as
 * opposed to a push or service start, and whether a vendor push service delivers notifications.
 * The running application must be a subclass for the older classes' casts to hold.
 */
public class GzbApplication extends MultiDexApplication {

    private static Context sContext;

    private boolean mStartFromUser;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
    }

    public boolean isStartFromUser() {
        return mStartFromUser;
    }

    public void setStartFromUser() {
        mStartFromUser = true;
    }

    /**
     * True when platform push is enabled in the build and this device's vendor has a push service
     * the app supports (Xiaomi, Huawei, vivo, OPPO).
     */
    public static boolean isUsingPlatformPush() {
        if (sContext == null || !sContext.getResources().getBoolean(R.bool.enable_platform_push)) {
            return false;
        }
        return DeviceUtils.isXiaoMiDevice() || DeviceUtils.isHuaWeiDevice()
                || DeviceUtils.isVivoDevice() || DeviceUtils.isOppoDevice();
    }
}
