package com.velreren.gzb.start;

import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.HashSet;
import java.util.Set;

/**
 * The host's LocationManager as Android gives it to an app that targets SDK 30, as this one does:
 * GpsStatus listeners are still accepted (Robolectric refuses them by API level, not by target).
 */
@Implements(LocationManager.class)
public class TargetSdk30LocationManager extends ShadowLocationManager {
    private final Set<GpsStatus.Listener> gpsStatusListeners = new HashSet<>();

    @Implementation
    @Override
    protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
        return gpsStatusListeners.add(listener) || true;
    }

    @Implementation
    @Override
    protected void removeGpsStatusListener(GpsStatus.Listener listener) {
        gpsStatusListeners.remove(listener);
    }
}
