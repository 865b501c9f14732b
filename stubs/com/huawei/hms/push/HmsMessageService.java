// Stand-in for Huawei Mobile Services push (outside code, not served): the service HMS Core binds
// to hand an app its push token. Without HMS Core nothing binds it or calls onNewToken.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onNewToken(String token) {
    }
}
