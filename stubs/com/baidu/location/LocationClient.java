// Stand-in for the Baidu location SDK (outside code, not served): a small working replacement on the
// platform LocationManager. Fixes are in WGS84 (coorType "wgs84") and carry no address.
package com.baidu.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {

    private final LocationManager mLocationManager;
    private final List<BDLocationListener> mListeners = new ArrayList<>();
    private LocationClientOption mOption = new LocationClientOption();
    private boolean mStarted;

    private final LocationListener mPlatformListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            int type = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                    ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
            deliver(new BDLocation(type, location.getLatitude(), location.getLongitude(),
                    location.getSpeed(), location.getAccuracy(), "wgs84"));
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

    public LocationClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocOption(LocationClientOption option) {
        mOption = option;
    }

    public void registerLocationListener(BDLocationListener listener) {
        mListeners.add(listener);
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        mListeners.remove(listener);
    }

    public boolean isStarted() {
        return mStarted;
    }

    /**
     * Without a provider or the location permission, one TypeCriteriaException fix is delivered.
     */
    @SuppressLint("MissingPermission")
    public void start() {
        mStarted = true;
        String provider = mOption.openGps ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
        try {
            if (mLocationManager == null || !mLocationManager.isProviderEnabled(provider)) {
                throw new IllegalStateException("no provider " + provider);
            }
            mLocationManager.requestLocationUpdates(provider, Math.max(mOption.scanSpan, 1000), 0,
                    mPlatformListener, Looper.getMainLooper());
        } catch (RuntimeException e) {
            deliver(new BDLocation(BDLocation.TypeCriteriaException, 0, 0, 0, 0, "wgs84"));
        }
    }

    public void stop() {
        mStarted = false;
        if (mLocationManager != null) {
            mLocationManager.removeUpdates(mPlatformListener);
        }
    }

    private void deliver(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(mListeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
