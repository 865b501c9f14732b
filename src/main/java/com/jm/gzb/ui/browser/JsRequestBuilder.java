/*
 * Assembles a JSON-RPC 2.0 request string through chained setters on a fresh builder from get(),
 * and build() serialises it with keys kept in insertion order.
 */
package com.jm.gzb.ui.browser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsRequestBuilder {
    private String mMethod;
    private String mId;
    private JSONObject mParams;

    public static JsRequestBuilder get() {
        return new JsRequestBuilder();
    }

    public JsRequestBuilder setMethod(String method) {
        mMethod = method;
        return this;
    }

    public JsRequestBuilder setId(String id) {
        mId = id;
        return this;
    }

    public JsRequestBuilder setParam(String key, Object value) {
        params().put(key, value);
        return this;
    }

    private JSONObject params() {
        if (mParams == null) {
            // Created lazily in ordered mode, so parameters appear in the order they were set.
            mParams = new JSONObject(true);
        }
        return mParams;
    }

    public String build() {
        JSONObject jo = new JSONObject(true);
        jo.put("jsonrpc", "2.0");
        jo.put("method", mMethod);
        // A null or empty id leaves the id field out.
        if (!TextUtils.isEmpty(mId)) {
            jo.put("id", mId);
        }
        // params is always written; without any setParam call it is an empty object.
        jo.put("params", params());
        return jo.toJSONString();
    }
}
