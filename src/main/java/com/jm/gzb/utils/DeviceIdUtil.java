package com.jm.gzb.utils;

import android.content.Context;
import android.text.TextUtils;

import com.velreren.gzb.difference.OldDeviceConfigs;

import java.util.UUID;

public class DeviceIdUtil {

    /**
     * The id stored in the device settings; a random one is made and stored on first use.
     */
    public static synchronized String getDeviceId(Context context) {
        String id = OldDeviceConfigs.getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            OldDeviceConfigs.setDeviceId(context, id);
        }
        return id;
    }
}
