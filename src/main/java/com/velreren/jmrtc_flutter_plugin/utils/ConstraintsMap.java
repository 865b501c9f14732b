package com.velreren.jmrtc_flutter_plugin.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the argument maps sent to Dart.
 */
public class ConstraintsMap {
    private final Map<String, Object> map = new HashMap<>();

    public void putString(String key, String value) {
        map.put(key, value);
    }

    public void putLong(String key, long value) {
        map.put(key, value);
    }

    public void putDouble(String key, double value) {
        map.put(key, value);
    }

    public void putInt(String key, int value) {
        map.put(key, value);
    }

    public Map<String, Object> toMap() {
        return map;
    }
}
