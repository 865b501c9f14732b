// Stand-in for Huawei Mobile Services push (outside code, not served): HmsInstanceId.
// Plays a device without HMS Core: a token request fails with SERVICE_MISSING.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {
    private static final HmsInstanceId sInstance = new HmsInstanceId();

    public static HmsInstanceId getInstance(Context context) {
        return sInstance;
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(HuaweiApiAvailability.SERVICE_MISSING,
                "HMS Core is not available on this device");
    }
}
