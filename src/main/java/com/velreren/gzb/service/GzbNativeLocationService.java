package com.velreren.gzb.service;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;

import androidx.core.content.ContextCompat;

import com.velreren.gzb.jsonrpc.JSONRpcManager;
import com.velreren.gzb.jsonrpc.JSONRpcParams;
import com.velreren.gzb.location.data.NativeLocation;
import com.velreren.gzb.logger.MyLog;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

/**
 * Uploads the device location periodically while Dart has upload jobs running
 * (Location.startLocationAndUpload / stopLocationAndUpload). Each job, keyed by its appId, posts
 * a JSON-RPC "reportCallbackEvent" request every interval ms to the server URL the caller gives.
 * The service stops itself when its last job is removed.
 */
public class GzbNativeLocationService extends Service implements IReportControl {

    private static final String TAG = "GzbNativeLocationService";

    private static final String ACTION_START = "GzbNativeLocationService.start";
    private static final String ACTION_STOP = "GzbNativeLocationService.stop";
    public static final String RPC_METHOD = "reportCallbackEvent";
    private static final int DEFAULT_INTERVAL = 60000;

    private final Map<String, ReportJob> mJobs = new HashMap<>();
    private HandlerThread mThread;
    private Handler mHandler;
    private LocationManager mLocationManager;
    private Location mLastLocation;

    private final LocationListener mLocationListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            mLastLocation = location;
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public static void startService(Context context, String coorType, String interfaceName, String token,
                                    String refreshToken, String userId, String userName, String eventName,
                                    String appId, String networkId, String networkType, String networkName,
                                    int interval) {
        Intent intent = new Intent(context, GzbNativeLocationService.class);
        intent.setAction(ACTION_START);
        intent.putExtra("coorType", coorType);
        intent.putExtra("interfaceName", interfaceName);
        intent.putExtra("token", token);
        intent.putExtra("refreshToken", refreshToken);
        intent.putExtra("userId", userId);
        intent.putExtra("userName", userName);
        intent.putExtra("eventName", eventName);
        intent.putExtra("appId", appId);
        intent.putExtra("networkId", networkId);
        intent.putExtra("networkType", networkType);
        intent.putExtra("networkName", networkName);
        intent.putExtra("interval", interval);
        context.startService(intent);
    }

    public static void stopService(Context context, String appId) {
        Intent intent = new Intent(context, GzbNativeLocationService.class);
        intent.setAction(ACTION_STOP);
        intent.putExtra("appId", appId);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mThread = new HandlerThread("GzbNativeLocationService");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mLocationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            return START_NOT_STICKY;
        }
        String appId = intent.getStringExtra("appId");
        if (appId == null) {
            appId = "";
        }
        if (ACTION_START.equals(intent.getAction())) {
            ReportJob job = new ReportJob(intent);
            MyLog.d(TAG, "start job appId:" + appId + ", interval:" + job.interval + ", url:" + job.url);
            removeJobByAppId(appId);
            mJobs.put(appId, job);
            requestUpdates(job.interval);
            mHandler.post(job);
        } else if (ACTION_STOP.equals(intent.getAction())) {
            MyLog.d(TAG, "stop job appId:" + appId);
            removeJobByAppId(appId);
            if (mJobs.isEmpty()) {
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public void removeJobByAppId(String jobId) {
        ReportJob job = mJobs.remove(jobId);
        if (job != null) {
            mHandler.removeCallbacks(job);
        }
    }

    @Override
    public void onDestroy() {
        mJobs.clear();
        mHandler.removeCallbacksAndMessages(null);
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mLocationListener);
        }
        mThread.quit();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    @SuppressLint("MissingPermission")
    private void requestUpdates(long interval) {
        if (mLocationManager == null || !hasLocationPermission()) {
            return;
        }
        for (String provider : mLocationManager.getProviders(true)) {
            try {
                mLocationManager.requestLocationUpdates(provider, interval, 0f, mLocationListener, mThread.getLooper());
            } catch (Exception e) {
                MyLog.e(TAG, "requestLocationUpdates failed, provider:" + provider, e);
            }
        }
    }

    /**
     * The newest of the fix received by the listener and the providers' last known fixes.
     */
    @SuppressLint("MissingPermission")
    private Location currentLocation() {
        Location best = mLastLocation;
        if (mLocationManager == null || !hasLocationPermission()) {
            return best;
        }
        for (String provider : mLocationManager.getProviders(true)) {
            Location location = mLocationManager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private class ReportJob implements Runnable {
        final String coorType;
        final String url;
        final int interval;
        final Map<String, Object> params = new HashMap<>();

        ReportJob(Intent intent) {
            coorType = intent.getStringExtra("coorType");
            url = intent.getStringExtra("interfaceName");
            int value = intent.getIntExtra("interval", 0);
            interval = value > 0 ? value : DEFAULT_INTERVAL;
            for (String key : new String[]{"token", "refreshToken", "userId", "userName", "eventName",
                    "appId", "networkId", "networkType", "networkName"}) {
                params.put(key, intent.getStringExtra(key));
            }
        }

        @Override
        public void run() {
            Location location = currentLocation();
            NativeLocation nativeLocation;
            if (location == null) {
                nativeLocation = new NativeLocation();
                nativeLocation.setErrorCode(202);
                nativeLocation.setErrorInfo("Android Native could not get location");
            } else {
                nativeLocation = NativeLocation.Location2NativeLocation(GzbNativeLocationService.this, coorType, location);
            }
            Map<String, Object> body = new HashMap<>(params);
            body.put("location", nativeLocation);
            try {
                JSONRpcManager.getInstance().enqueueJsonRpc(url, new JSONRpcParams(RPC_METHOD, body), new Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        MyLog.e(TAG, "upload failed, url:" + url, e);
                    }

                    @Override
                    public void onResponse(Call call, Response response) {
                        MyLog.d(TAG, "upload done, code:" + response.code());
                        response.close();
                    }
                });
            } catch (Exception e) {
                MyLog.e(TAG, "upload not sent, url:" + url, e);
            }
            mHandler.postDelayed(this, interval);
        }
    }
}
