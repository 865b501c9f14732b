package com.velreren.gzb.location.event;

import com.velreren.gzb.location.data.NativeLocation;

/**
 * EventBus event carrying one location result to the channel handler.
 */
public class LocationEvent {

    private final NativeLocation location;

    public LocationEvent(NativeLocation location) {
        this.location = location;
    }

    public NativeLocation getLocation() {
        return location;
    }

    @Override
    public String toString() {
        return "LocationEvent{location=" + location + '}';
    }
}
