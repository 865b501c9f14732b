package com.jm.pushtoolkit.huawei;

import com.huawei.hms.push.HmsMessageService;
import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.entity.LocalConfigs;

/**
 * Huawei push service: HMS starts it to hand over a new push token. Its creation is reported to
 * the callback set through JMPushToolkit.setCallBack, so the app can get ready while woken by HMS.
 */
public class HwPushService extends HmsMessageService {
    private static final String TAG = "HwPushService";
    private static PushCallBack sCallBack;
    private static volatile String sNewToken;

    public static void setCallBack(PushCallBack callBack) {
        sCallBack = callBack;
    }

    /**
     * The last token HMS handed to this service in this process, or null before that.
     */
    public static String getNewToken() {
        return sNewToken;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
        PushCallBack callBack = sCallBack;
        if (callBack != null) {
            callBack.onHwPushServiceCread();
        }
    }

    @Override
    public void onNewToken(String token) {
        Log.i(TAG, "onNewToken empty:" + (token == null || token.isEmpty()));
        sNewToken = token;
        LocalConfigs.saveHuaweiPushToken(this, token);
    }
}
