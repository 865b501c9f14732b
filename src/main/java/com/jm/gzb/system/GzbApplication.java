package com.jm.gzb.system;

import android.content.Context;

import androidx.multidex.MultiDexApplication;

import com.jm.gzb.R;
import com.jm.gzb.main.presenter.BackgroundPresenter;
import com.jm.gzb.utils.DeviceIdUtil;
import com.jm.pushtoolkit.JMPushToolkit;
import com.jm.pushtoolkit.entity.PushToolkitConfig;
import com.jm.pushtoolkit.handler.PushMessageHandler;
import com.jm.pushtoolkit.utils.DeviceUtils;
import com.velreren.gzb.utils.ProcessUtils;

import java.io.File;

/**
 * The older application type: it knows whether the user started the app (from the launcher) as
 * opposed to a push or service start, and whether a vendor push service delivers notifications.
 * The running application must be a subclass for the older classes' casts to hold. In the main
 * process it starts the older version's background presenter.
 */
public class GzbApplication extends MultiDexApplication {

    private static Context sContext;

    private boolean mStartFromUser;

    @Override
    public void onCreate() {
        super.onCreate();
        sContext = getApplicationContext();
        // The push service gets this config with each start command.
        PushToolkitConfig pushConfig = new PushToolkitConfig();
        pushConfig.setDeviceToken(DeviceIdUtil.getDeviceId(this));
        pushConfig.setLogDir(new File(getExternalFilesDir(null), "log").getAbsolutePath());
        pushConfig.setPushHandlerClassName(PushMessageHandler.class.getName());
        JMPushToolkit.instance().initialize(this, pushConfig);
        // The main process name has no ':'; the presenter serves the main process only.
        if (!ProcessUtils.getCurrentProcessName(this).contains(":")) {
            BackgroundPresenter.instance().initialize(this);
        }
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
