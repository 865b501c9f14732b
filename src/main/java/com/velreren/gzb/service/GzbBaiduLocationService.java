/*
 * A deprecated started service with no behaviour: binding returns null and removeJobByAppId does
 * nothing.
 */
package com.velreren.gzb.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

@Deprecated
public class GzbBaiduLocationService extends Service implements IReportControl{

    public GzbBaiduLocationService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void removeJobByAppId(String jobId){

    }
}
