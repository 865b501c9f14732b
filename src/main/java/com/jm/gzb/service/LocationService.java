package com.jm.gzb.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.jm.toolkit.JMToolkit;
import com.jm.toolkit.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the device location, every interval ms, to each web app that subscribed to a location
 * event, together with the current network (id, type, name). It runs while at least one app is
 * subscribed.
 */
public class LocationService extends Service {

    private static final String TAG = "LocationService";
    private static final String EXTRA_EVENT = "event";
    private static final String EXTRA_APP_ID = "appId";
    private static final String EXTRA_NETWORK_ID = "networkId";
    private static final String EXTRA_NETWORK_TYPE = "networkType";
    private static final String EXTRA_NETWORK_NAME = "networkName";
    private static final String EXTRA_INTERVAL = "interval";
    private static final String EXTRA_STOP = "stop";

    public static boolean isRunning;

    private final Map<String, Intent> mSubscriptions = new HashMap<>();
    private LocationClient mLocationClient;
    private int mInterval;

    public static void startService(Context context, String event, String appId, String networkId, String networkType,
                                    String networkName, int interval) {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(EXTRA_EVENT, event);
        intent.putExtra(EXTRA_APP_ID, appId);
        intent.putExtra(EXTRA_NETWORK_ID, networkId);
        intent.putExtra(EXTRA_NETWORK_TYPE, networkType);
        intent.putExtra(EXTRA_NETWORK_NAME, networkName);
        intent.putExtra(EXTRA_INTERVAL, interval);
        context.startService(intent);
    }

    /**
     * Stops reporting to the app; an empty appId stops all reporting.
     */
    public static void stopService(Context context, String appId) {
        Intent intent = new Intent(context, LocationService.class);
        intent.putExtra(EXTRA_STOP, true);
        intent.putExtra(EXTRA_APP_ID, appId);
        context.startService(intent);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String appId = intent.getStringExtra(EXTRA_APP_ID);
        String key = appId == null ? "" : appId;
        if (intent.getBooleanExtra(EXTRA_STOP, false)) {
            if (TextUtils.isEmpty(appId)) {
                mSubscriptions.clear();
            } else {
                mSubscriptions.remove(key);
            }
            if (mSubscriptions.isEmpty()) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        mSubscriptions.put(key, intent);
        int interval = Math.max(intent.getIntExtra(EXTRA_INTERVAL, 60000), 1000);
        if (mLocationClient == null || interval != mInterval) {
            startLocation(interval);
        }
        return START_NOT_STICKY;
    }

    private void startLocation(int interval) {
        if (mLocationClient != null) {
            mLocationClient.stop();
        }
        mInterval = interval;
        mLocationClient = new LocationClient(getApplicationContext());
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        option.setScanSpan(interval);
        mLocationClient.setLocOption(option);
        mLocationClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceiveLocation(BDLocation location) {
                report(location);
            }
        });
        mLocationClient.start();
    }

    private void report(BDLocation location) {
        if (location.getLocType() != BDLocation.TypeGpsLocation && location.getLocType() != BDLocation.TypeNetWorkLocation) {
            Log.w(TAG, "no location fix:" + location.getLocType());
            return;
        }
        for (Intent subscription : mSubscriptions.values()) {
            JSONObject data = new JSONObject(true);
            data.put("longitude", location.getLongitude());
            data.put("latitude", location.getLatitude());
            data.put("coordType", location.getCoorType());
            data.put("networkId", subscription.getStringExtra(EXTRA_NETWORK_ID));
            data.put("networkType", subscription.getStringExtra(EXTRA_NETWORK_TYPE));
            data.put("networkName", subscription.getStringExtra(EXTRA_NETWORK_NAME));
            JMToolkit.instance().getCallbackManager().reportCallbackEvent(subscription.getStringExtra(EXTRA_APP_ID),
                    subscription.getStringExtra(EXTRA_EVENT), data.toJSONString(), null);
        }
    }

    @Override
    public void onDestroy() {
        if (mLocationClient != null) {
            mLocationClient.stop();
            mLocationClient = null;
        }
        isRunning = false;
        super.onDestroy();
    }
}
