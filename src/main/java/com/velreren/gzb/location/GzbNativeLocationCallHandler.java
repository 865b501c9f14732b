/*
 * Bridges location method calls from a host channel to Android's LocationManager and to a
 * background location service. handlerLocation dispatches by method name: the upload methods start
 * or stop GzbNativeLocationService, while "startLocationOnly" records an id in taskMap, asks the
 * fused provider for updates and arms a 10-second timeout for that id. A fix from the listener, or
 * the timeout falling back to a cached location, goes through onNewLocation. That method builds a
 * NativeLocation, reverse-geocoding it on newer platforms, and posts a LocationEvent on EventBus;
 * the onEvent subscriber registered by initialize forwards it to the channel. stopClient drops ids
 * and releases the listeners and the manager once taskMap is empty, and activity start, activity
 * stop and provider loss all call stopAllClient.
 */
package com.velreren.gzb.location;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.velreren.gzb.GzbFlutterApplication;
import com.velreren.gzb.location.data.NativeLocation;
import com.velreren.gzb.location.event.LocationEvent;
import com.velreren.gzb.logger.MyLog;
import com.velreren.gzb.service.GzbNativeLocationService;
import com.velreren.gzb.utils.MethodChannelUtils;
import com.velreren.gzb.utils.OverlaysUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Registered with the application as an activity lifecycle callback, so start and stop events from
 * any activity in the app, not only mActivity, cancel every one-shot request.
 */
public class GzbNativeLocationCallHandler implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "GzbNativeLocationCallHandler";

    /**
     * Used for permission checks and permission prompts, which need an Activity.
     */
    private final Activity mActivity;
    /**
     * Same object as mActivity, held as a Context for system services and Geocoder construction.
     */
    private final Context mContext;

    /**
     * Fetched lazily by createClient. It is set back to null when location is switched off or on
     * teardown, and the next request fetches it again.
     */
    private LocationManager locationManager = null;

    /**
     * Bound to the main looper, so timeouts run on the same thread as the location listener.
     * stopClient clears everything posted here with removeCallbacksAndMessages(null) when the last
     * id goes.
     */
    @SuppressLint("HandlerLeak")
    private final Handler mainHandler;

    /**
     * Both requestLocationUpdates and the timeout's getLastKnownLocation use this provider,
     * whatever getBestProvider reports.
     */
    private final String locationProvider = LocationManager.FUSED_PROVIDER;

    /**
     * Holds the ids of active one-shot requests, stored as key and value. Its emptiness alone
     * decides whether stopClient releases the shared listeners.
     */
    private Map<String, String> taskMap = new HashMap<>();

    /**
     * With isDelayRequestPermission false, createClient only fetches the manager if permission is
     * already held. On API 28 and below it does not prompt; above 28 it still prompts once with
     * request code 2.
     */
    public GzbNativeLocationCallHandler(Activity activity){
        this.mActivity = activity;
        this.mContext = activity;
        ((GzbFlutterApplication) GzbFlutterApplication.getApp()).registerActivityLifecycleCallbacks(this);
        this.mainHandler = new Handler(Looper.getMainLooper());
        // Created up front; onNewLocation reuses this instance on API 33 and above and rebuilds it
        // only if it is null.
        geocoder = new Geocoder(activity, Locale.getDefault());
        createClient(false);
    }

    /** get Address **/
    private List<Address> getAddress(Location location) {
        List<Address> result = new ArrayList<>();
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.getAddress] :"
                + location);
        if (location == null) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.getAddress] : location is null");
        } else {
            try {
                Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
                result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (Exception e) {
                e.printStackTrace();
                MyLog.e(TAG, "getAddress(Location location) error:" + e.getMessage());
            }

        }
        return result;
    }

    /**
     * The isRegistered guard makes repeated calls harmless. "startLocationOnly" calls this on
     * every request, and EventBus throws when the same subscriber registers twice.
     */
    public void initialize(){
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.initialize] :"
        );
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }


    @Override
    public void onActivityCreated(@NonNull Activity activity, @Nullable Bundle savedInstanceState) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityCreated] :"
        );
    }

    /**
     * Cancelling on start means any activity coming to the foreground ends pending one-shot
     * requests, including ones begun just before.
     */
    @Override
    public void onActivityStarted(@NonNull Activity activity) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityStarted] :"
        );
        stopAllClient();
    }


    @Override
    public void onActivityResumed(@NonNull Activity activity) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityResumed] :"
        );
    }

    @Override
    public void onActivityPaused(@NonNull Activity activity) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityPaused] :"
        );
    }

    /**
     * Stopping clients here ends updates when the app's activities leave the foreground, so the
     * fused listener does not keep running.
     */
    @Override
    public void onActivityStopped(@NonNull Activity activity) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityStopped] :"
        );
        stopAllClient();
    }

    @Override
    public void onActivitySaveInstanceState(@NonNull Activity activity, @NonNull Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(@NonNull Activity activity) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onActivityDestroyed] :"
        );
    }


    /**
     * The coordinate type is fixed when the listener is built. requestLocationClient reuses an
     * existing listener, so later requests get the first request's coorType until teardown sets
     * the listener to null.
     */
    public class MyLocationListener implements LocationListener {

        private String mCoorType;

        public MyLocationListener(String coorType) {
            this.mCoorType = coorType;
        }

        @Override
        public void onLocationChanged(Location location) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandlerMyLocationListener.onLocationChanged] location: longitude:" + location.getLongitude() + ", latitude: " + location.getLatitude());
            // Cached so a later timeout can report this fix if getLastKnownLocation gives nothing.
            lastLocation = location;

            // Cancels the pending timeout of every id, not just one, because one shared listener
            // serves all requests. Entries stay in the map until stopClient or the runnable
            // removes them.
            if (timeOverRunnableHashMap != null && timeOverRunnableHashMap.size() > 0) {
                Set<String> keySet = timeOverRunnableHashMap.keySet();
                for (String key : keySet) {
                    RequestLocationTimeOverRunnable requestLocationTimeOverRunnable = timeOverRunnableHashMap.get(key);
                    if (requestLocationTimeOverRunnable != null) {
                        mainHandler.removeCallbacks(requestLocationTimeOverRunnable);
                    }
                }
            }
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandlerMyLocationListener.onLocationChanged] onNewLocation");
            // Every fix is forwarded, not only the first. Updates continue, with minTime 0 and
            // minDistance 1 m, until stopClient releases the listener.
            onNewLocation(mCoorType, location);
        }

        /**
         * Losing the provider ends all requests. stopAllClient empties taskMap, so the listeners
         * are removed and the manager is set to null.
         */
        @Override
        public void onProviderDisabled(String provider) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandlerMyLocationListener.onProviderDisabled]");
            stopAllClient();
        }

        @Override
        public void onProviderEnabled(String provider) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandlerMyLocationListener.onProviderEnabled]");
        }
    }

    /**
     * Scans at most 200 running services and compares each class name with serviceName exactly.
     * The loop does not break, and the result is true if any entry matches.
     */
    public static boolean isServiceRunning(Context context, String serviceName) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> runningService = activityManager.getRunningServices(200);
        if (runningService.size() > 0) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : runningService) {
                if (runningServiceInfo.service.getClassName()
                        .equals(serviceName)) {
                    result = true;
                }
            }
        }
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.isServiceRunning] result:" + result);
        return result;
    }

    /**
     * The permission test fails only when every listed permission is missing. For example, with
     * only coarse location granted the test passes and the manager is fetched. On API 28 and below
     * the flag decides whether to prompt, with code 1; above 28 it always prompts with code 2 and
     * again with code 1 when the flag is set.
     */
    private void createClient(boolean isDelayRequestPermission) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.createClient] needRequestPermissions:" + isDelayRequestPermission);
        // VERSION_CODES.P is API 28. Background location is added to the check and the prompt only
        // on later versions.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if ((ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && ActivityCompat
                    .checkSelfPermission(mActivity,
                            Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                if (isDelayRequestPermission) {
                    ActivityCompat.requestPermissions(mActivity, permissions, 1);
                }
                MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.createClient]  requestPermissions:android sdk <= 28 Q");
                //处理 权限未开启的情况
                return;
            }
        } else {
            if ((ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                ActivityCompat.requestPermissions(mActivity, permissions, 2);
                MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.createClient] requestPermissions:android sdk > 28 Q");
                //处理 权限未开启的情况
                if (isDelayRequestPermission) {
                    ActivityCompat.requestPermissions(mActivity, permissions, 1);
                }
                return;
            }
        }
        //初始化
        try {
            // Fetched only once; later calls keep the existing manager until something sets it
            // back to null.
            if (locationManager == null) {
                locationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
            }
        } catch (Exception e) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.createClient] error :" + e.getMessage());
        }
    }

    /**
     * Only logs GPS state changes; it is created once in requestLocationClient and released in
     * stopClient.
     */
    GpsStatus.Listener gpsListener;
    private MyLocationListener myLocationListener;
    private Location lastLocation;
    /**
     * Maps each request id to its timeout. A repeated id replaces the entry, so removal by id
     * reaches only the latest runnable. The teardown's removeCallbacksAndMessages(null) clears any
     * earlier one still posted.
     */
    private Map<String, RequestLocationTimeOverRunnable> timeOverRunnableHashMap = new HashMap<>();
    Geocoder geocoder;

    /**
     * Runs in this order: permission gate, manager, location-enabled check, GPS status listener,
     * shared location listener, then a 10-second timeout for this id, and finally
     * requestLocationUpdates. If permission is missing it only prompts and returns; nothing is
     * posted back for that id.
     */
    public void requestLocationClient(String id, String coorType) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] id :" + id + ",coorType:" + coorType);
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            if (ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                ActivityCompat.requestPermissions(mActivity, permissions, 1);
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] error requestPermissions:android sdk <= 28 Q");
                //处理 权限未开启的情况
                return;
            }
        } else {
            if ((ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_FINE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED)
                    && ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_COARSE_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(mActivity,
                    Manifest.permission.ACCESS_BACKGROUND_LOCATION) !=
                    PackageManager.PERMISSION_GRANTED) {
                String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION};
                ActivityCompat.requestPermissions(mActivity, permissions, 2);
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] error requestPermissions:android sdk > 28 Q");
                //处理 权限未开启的情况
                return;
            }
        }
        // Permissions have already passed by this point, so createClient(true) goes straight to
        // fetching the manager.
        if (locationManager == null) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] locationManager is null must createClinet");
            createClient(true);
        }
        // LocationManager.isLocationEnabled exists from API 28. When location is off the caller
        // gets an immediate error result, with no timeout armed, and the manager is set to null so
        // the next request fetches it again. The id stays in taskMap.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.P) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] locationManager.isLocationEnabled():" + locationManager.isLocationEnabled());
            if (!locationManager.isLocationEnabled()) {
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] locationManager is not LocationEnabled !!! break");
                onNewLocation(coorType, null);
                locationManager = null;
                return;
            }
        }
        // Created once and reused across requests until stopClient sets it back to null.
        if (gpsListener == null) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] gpsListener is null must createClinet");
            gpsListener = new GpsStatus.Listener() {
                @SuppressLint("MissingPermission")
                @Override
                public void onGpsStatusChanged(int event) {
                    switch (event) {
                        case GpsStatus.GPS_EVENT_STARTED: // GPS启动
                            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.locationManager.addGpsStatusListener.onGpsStatusChanged] GPS_EVENT_STARTED");
                            break;
                        case GpsStatus.GPS_EVENT_STOPPED: // GPS结束
                            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.locationManager.addGpsStatusListener.onGpsStatusChanged] GPS_EVENT_STOPPED");
                            break;
                        case GpsStatus.GPS_EVENT_FIRST_FIX: // 第一次定位锁定
                            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.locationManager.addGpsStatusListener.onGpsStatusChanged] GPS_EVENT_FIRST_FIX");
                            break;
                        case GpsStatus.GPS_EVENT_SATELLITE_STATUS: // 卫星状态改变
                            // Counts reported satellites; the condition count <= maxSatellites
                            // stops at maxSatellites + 1. Example: with maxSatellites 3 and five
                            // satellites listed, count goes 1, 2, 3, 4 and then stops, so 4 is
                            // logged.
                            GpsStatus gpsStatus = locationManager.getGpsStatus(null);
                            int count = 0;
                            int maxSatellites = gpsStatus.getMaxSatellites();
                            Iterator iters = gpsStatus.getSatellites().iterator();
                            while (iters.hasNext() && count <= maxSatellites) {
                                iters.next();
                                count++;
                            }
                            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.locationManager.addGpsStatusListener.onGpsStatusChanged] GPS_EVENT_SATELLITE_STATUS search: " + count + " satellite");
                            break;
                    }
                }
            };
        }
        locationManager.addGpsStatusListener(gpsListener);
        // A Criteria that requires altitude is used only to log the best provider; updates still
        // go to locationProvider.
        Criteria criteria = new Criteria();
        criteria.setAltitudeRequired(true);
        String bestProvider = locationManager.getBestProvider(criteria, false);
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] bestProvider:" + bestProvider);
        // One listener serves every id. Creating it only when absent lets removeUpdates in
        // stopClient take out the single registration.
        if (myLocationListener == null) {
            myLocationListener = new MyLocationListener(coorType);
        }
        // If no fix arrives within 10000 ms, the runnable reports the last known or cached
        // location for this id.
        RequestLocationTimeOverRunnable requestLocationTimeOverRunnable = new RequestLocationTimeOverRunnable(id, coorType);
        timeOverRunnableHashMap.put(id, requestLocationTimeOverRunnable);
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient]  mainHandler.postDelayed time over runnable");
        mainHandler.postDelayed(requestLocationTimeOverRunnable, 10000);
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.requestLocationClient] locationManager.requestLocationUpdates");
        // A minTime of 0 ms and a minDistance of 1.0 m, with callbacks delivered on the main
        // looper, on the same thread as the timeouts.
        locationManager.requestLocationUpdates(locationProvider, 0, 1.0f, myLocationListener, Looper.getMainLooper());
    }

    /**
     * Removes the id from taskMap and cancels its timeout. If taskMap is then empty, even because
     * the id was unknown, it clears every timeout and handler message, removes both listeners and
     * sets the manager to null.
     */
    public void stopClient(String id) {
        MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] id:" + id);
        if (taskMap != null) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] before stopClient locationListenerMap.size():" + taskMap.size());
            taskMap.remove(id);
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] after stopClient locationListenerMap.size():" + taskMap.size());
        }
        if (timeOverRunnableHashMap != null) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] before stopClient timeOverRunnableHashMap.size():" + timeOverRunnableHashMap.size());
            RequestLocationTimeOverRunnable requestLocationTimeOverRunnable = timeOverRunnableHashMap.get(id);
            if (requestLocationTimeOverRunnable != null) {
                mainHandler.removeCallbacks(requestLocationTimeOverRunnable);
                timeOverRunnableHashMap.remove(id);
            }
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] after stopClient timeOverRunnableHashMap.size():" + timeOverRunnableHashMap.size());
        }
        // Shared resources are released only when no request id remains, so stopping one id does
        // not cut off updates for the others.
        if (taskMap != null && taskMap.size() == 0) {
            if (timeOverRunnableHashMap != null) {
                timeOverRunnableHashMap.clear();
            }
            if (mainHandler != null) {
                mainHandler.removeCallbacksAndMessages(null);
            }
            if (locationManager != null) {
                if (gpsListener != null) {
                    locationManager.removeGpsStatusListener(gpsListener);
                }
                if (myLocationListener != null) {
                    locationManager.removeUpdates(myLocationListener);
                }
            }
            gpsListener = null;
            myLocationListener = null;
            locationManager = null;
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopClient] locationManager stop and release !!");
        }
    }

    /**
     * Copies the keys first, because stopClient removes entries from taskMap. Removing while
     * iterating the live keySet would throw ConcurrentModificationException.
     */
    public void stopAllClient() {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopAllClient]");
        List<String> keys = new ArrayList<>();
        if (taskMap != null && taskMap.size() > 0) {
            Set<String> keySet = taskMap.keySet();
            for (String key : keySet) {
                keys.add(key);
            }
        }
        for (String key : keys) {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.stopAllClient] key:" + key);
            stopClient(key);
        }
    }

    /**
     * Posted per request id. When it fires it reports the best location known so far, or an error
     * if there is none.
     */
    class RequestLocationTimeOverRunnable implements Runnable {
        String id;
        String coorType;

        public RequestLocationTimeOverRunnable(String id, String coorType) {
            this.id = id;
            this.coorType = coorType;
        }

        @Override
        public void run() {
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.RequestLocationTimeOverRunnable.run] : time over create a illegal lcoation or last location");
            Location location = null;
            // The manager is null after location was found disabled or after teardown, so the
            // last-known lookup is skipped.
            if (locationManager != null) {
                MyLog.e(TAG, "Native-Location-#-GzbNativeLocationCallHandler.RequestLocationTimeOverRunnable.run] time over runnable locationManagerlocation == null");
                // If both fine and coarse permission are missing, it returns without posting a
                // result and without removing its map entry.
                if ((ActivityCompat.checkSelfPermission(mActivity,
                        Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) && ActivityCompat
                        .checkSelfPermission(mActivity,
                                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    return;
                }
                location = locationManager.getLastKnownLocation(locationProvider);
            }
            MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.RequestLocationTimeOverRunnable.run] locationManager.requestLocationUpdates time over getLastKnownLocation:" + location);
            // Falls back to the most recent listener fix. If both are null, onNewLocation posts
            // the error result with code 202.
            if (location == null) {
                if (lastLocation == null) {
                    MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.RequestLocationTimeOverRunnable.run] lastLocation == null");
                } else {
                    location = lastLocation;
                }
            }
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.RequestLocationTimeOverRunnable.run] time over runnable onNewLocation() location:" + location);
            onNewLocation(coorType, location);
            // Removes only this id's timeout; the id stays in taskMap until stopLocationOnly or
            // stopAllClient.
            timeOverRunnableHashMap.remove(id);
        }
    }

    /**
     * A null location becomes a NativeLocation with error code 202. On API 33 and above the
     * address comes from the asynchronous Geocoder callback, which posts the event itself, and the
     * method returns early. On older versions Location2NativeLocation is given the context and the
     * event is posted synchronously at the end.
     */
    private void onNewLocation(String coordType, Location location) {
        NativeLocation nativeLocation = null;
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] start: location:" + location);
        if (location == null) {
            nativeLocation = new NativeLocation();
            nativeLocation.setErrorCode(202);
            nativeLocation.setErrorInfo("Android Native could not get location");
        } else {
            // TIRAMISU is API 33, the first version with the listener form of getFromLocation.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                if (geocoder == null) {
                    geocoder = new Geocoder(mContext, Locale.getDefault());
                }
                MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation]  geocoder.getFromLocation: getLatitude:" + location.getLatitude() + ",getLongitude:" + location.getLongitude());
                geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1, new Geocoder.GeocodeListener() {
                    @Override
                    public void onGeocode(List<Address> addresses) {
                        if (mContext == null) {
                            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] mContext() == null");
                            return;
                        }
                        // When the geocoder delivers no address list, the location is posted
                        // without an address.
                        if (addresses == null) {
                            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] addresses == null");
                            addresses = new ArrayList<>();
                        }
                        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] SDK_INT >= 33 EventBus post location from call :" + location);
                        NativeLocation nativeLocation = NativeLocation.Location2NativeLocation(coordType, location, addresses);
                        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] EventBus post location:" + location);
                        EventBus.getDefault().post(new LocationEvent(nativeLocation));
                    }

                    @Override
                    public void onError(@Nullable String errorMessage) {
                        MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] geocoder onError:" + errorMessage);
                        NativeLocation nativeLocation = NativeLocation.Location2NativeLocation(coordType, location, new ArrayList<>());
                        EventBus.getDefault().post(new LocationEvent(nativeLocation));
                    }
                });
                return;
            } else {
                MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] end: NativeLocation.Location2NativeLocation");
                nativeLocation = NativeLocation.Location2NativeLocation(mContext, coordType, location);
            }
        }
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onNewLocation] EventBus post location:" + location);
        EventBus.getDefault().post(new LocationEvent(nativeLocation));
    }

    /**
     * ThreadMode.MAIN makes EventBus deliver on the main thread, even when the post comes from a
     * geocoder callback on another thread. Events are dropped, not queued, while the channel is
     * null.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LocationEvent locationEvent) {
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onEvent] event:" + locationEvent);
        if (MethodChannelUtils.getGzbChannel() == null) {
            MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.LocationEvent] error MethodChannelUtils.getGzbChannel() == null");
            return;
        }
        MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.onEvent] MethodChannelUtils.getGzbChannel().onLocationEvent done.");
        MethodChannelUtils.getGzbChannel().onLocationEvent(locationEvent);
    }



    /**
     * Returns true for each recognised method, except "isLocationServiceRunning", which returns
     * the service state. Unknown methods fall through to false.
     */
    public Object handlerLocation(String method, Map<String, Object> params) {
        String interfaceName;
        String userId;
        String eventName;
        String appId;
        int interval;
        String coorType;
        String networkId;
        String networkType;
        String networkName;
        switch (method) {
            case "startLocationAndUpload":
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] startLocationAndUpload:");
                // The interface value passed to the service is read from the
                // "nodeServerResponseJSON" key.
                interfaceName = (String) params.get("nodeServerResponseJSON");
                String token = (String) params.get("token");
                String refreshToken = (String) params.get("refreshToken");
                userId = (String) params.get("userId");
                String userName = (String) params.get("userName");
                eventName = (String) params.get("eventName");
                appId = (String) params.get("appId");
                networkId = (String) params.get("networkId");
                networkType = (String) params.get("networkType");
                networkName = (String) params.get("networkName");
                interval = 0;
                // A missing interval stays 0. The cast unboxes an Integer, so a value of another
                // numeric type throws ClassCastException.
                if (params.get("interval") != null) {
                    interval = (int) params.get("interval");
                }
                // Defaults to "WGS84" when the caller gives no coordinate type;
                // "startLocationOnly" applies the same default.
                coorType = "WGS84";
                if (params.get("coorType") != null) {
                    coorType = (String) params.get("coorType");
                }
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] startLocationAndUpload : start GzbLocationService appId:" + appId);
                GzbNativeLocationService.startService(mContext, coorType, interfaceName, token, refreshToken, userId, userName, eventName, appId, networkId, networkType, networkName, interval);
                return true;
            case "stopLocationAndUpload":
                String stopAppId = "";
                // Map.getOrDefault exists from API 24, hence the explicit null check on older
                // versions; both paths default to an empty string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    stopAppId = (String) params.getOrDefault("stopAppId", "");
                } else {
                    if (params.get("stopAppId") != null) {
                        stopAppId = (String) params.get("stopAppId");
                    }
                }
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] stopLocationAndUpload : stopAppId:" + stopAppId);
                GzbNativeLocationService.stopService(mContext, stopAppId);
                return true;
            case "initialize":
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] initialize :"
                );
                initialize();
                return true;
            case "isLocationServiceRunning":
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] isLocationServiceRunning : ");
                // Matches on the fully qualified class name, which is what
                // RunningServiceInfo.service reports.
                boolean isRunning = isServiceRunning(mContext, GzbNativeLocationService.class.getName());
                return isRunning;
            // initialize runs first so the EventBus subscriber is registered before any result,
            // including the immediate error on disabled location, is posted. A missing id becomes
            // the empty string.
            case "startLocationOnly":
                initialize();
                String id = "";
                coorType = "WGS84";
                if (params != null) {
                    if (params.get("id") != null) {
                        id = (String) params.get("id");
                    }
                    if (params.get("coorType") != null) {
                        coorType = (String) params.get("coorType");
                    }
                }
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation]:startLocationOnly id:" + id + ",coorType:" + coorType);
                // Adding the id before requesting keeps taskMap non-empty while this request runs,
                // so stopping another id does not release the shared listeners.
                taskMap.put(id, id);
                requestLocationClient(id, coorType);
                return true;
            case "stopLocationOnly":
                // A missing id defaults to the empty string, matching a "startLocationOnly" call
                // made without one.
                String idStop = "";
                if (params != null) {
                    if (params.get("id") != null) {
                        idStop = (String) params.get("id");
                    }
                }
                MyLog.d(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] stopLocationOnly : id:" + idStop);
                stopClient(idStop);
                return true;
            case "requestOverlaysPermission":
                MyLog.e(TAG, "[Native-Location-#-GzbNativeLocationCallHandler.handlerLocation] requestOverlaysPermission");
                // Opens the overlay-permission flow and reports true at once, without waiting for
                // the user's answer.
                OverlaysUtils.applyPermission(mContext);
                return true;
            default:
                break;
        }
        return false;
    }
}
