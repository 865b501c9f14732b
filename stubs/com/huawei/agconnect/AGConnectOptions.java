// Stand-in for Huawei AppGallery Connect core (outside code, not served): the options of
// agconnect-services.json, looked up by a '/'-separated path such as "client/app_id".
package com.huawei.agconnect;

import com.alibaba.fastjson.JSONObject;

public class AGConnectOptions {
    private final JSONObject mConfig;

    AGConnectOptions(JSONObject config) {
        mConfig = config;
    }

    public String getString(String path, String def) {
        if (mConfig == null || path == null) {
            return def;
        }
        String[] keys = path.split("/");
        JSONObject node = mConfig;
        for (int i = 0; i < keys.length - 1; i++) {
            node = node.getJSONObject(keys[i]);
            if (node == null) {
                return def;
            }
        }
        String value = node.getString(keys[keys.length - 1]);
        return value != null ? value : def;
    }
}
