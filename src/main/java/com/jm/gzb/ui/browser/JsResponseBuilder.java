/*
 * Builds the JSON-RPC 2.0 reply string for one request: a success result or an error object,
 * chosen by whether setSuccess was called.
 */
package com.jm.gzb.ui.browser;

import android.text.TextUtils;

import com.alibaba.fastjson.JSONObject;

public class JsResponseBuilder {
    private String mId;
    private int mErrorCode;
    private String mErrorMessage;
    private boolean mSuccess;

    public static JsResponseBuilder get() {
        return new JsResponseBuilder();
    }

    public JsResponseBuilder setId(String id) {
        mId = id;
        return this;
    }

    public JsResponseBuilder setError(int code, String message) {
        mErrorCode = code;
        mErrorMessage = message;
        return this;
    }

    public JsResponseBuilder setSuccess() {
        mSuccess = true;
        return this;
    }

    public String build() {
        JSONObject jo = new JSONObject(true);
        jo.put("jsonrpc", "2.0");
        // A null or empty id leaves the id field out.
        if (!TextUtils.isEmpty(mId)) {
            jo.put("id", mId);
        }
        // Success wins: after setSuccess, any code and message passed to setError are ignored.
        if (mSuccess) {
            jo.put("result", "success");
        } else {
            // Without setSuccess an error object is always written; if setError was never called
            // its code is the int default 0.
            JSONObject errorObj = new JSONObject(true);
            errorObj.put("code", mErrorCode);
            errorObj.put("message", mErrorMessage);
            jo.put("error", errorObj);
        }

        return jo.toJSONString();
    }
}
