/*
 * Sends JSON-RPC style requests as asynchronous HTTP POSTs through a single shared OkHttp client.
 * Callers obtain the lazily created instance with getInstance and pass enqueueJsonRpc a URL, a
 * params object and an OkHttp Callback. The method stamps a counter value on the params as their
 * id, serializes them to JSON with fastjson and enqueues the call, so the reply arrives on the
 * callback rather than as a return value.
 */
package com.velreren.gzb.jsonrpc;

import com.alibaba.fastjson.JSONObject;
import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.utils.okhttp.OkHttpUtils;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;

public class JSONRpcManager {
    private static volatile JSONRpcManager instance;
    private OkHttpClient mOkHttpClient;
    private int id = 0;


    /**
     * Double-checked locking: the volatile field lets callers skip the lock once the instance
     * exists, and the lock is taken only while it is still null.
     */
    public static final JSONRpcManager getInstance() {
        if (null == instance) {
            synchronized (JSONRpcManager.class) {
                if (null == instance) {
                    instance = new JSONRpcManager();
                }
            }
        }
        return instance;
    }

    public JSONRpcManager() {
        if (mOkHttpClient == null){
            mOkHttpClient = OkHttpUtils.getOkHttpClient();
        }
    }

    public void enqueueJsonRpc(String urlString,JSONRpcParams stringJSONRpcParams,Callback responseCallback){
        // Post-increment hands out the current counter and then advances it, so the first request
        // gets id 0, the next 1, and so on.
        stringJSONRpcParams.id = id++;
        final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        JSONObject jsonObject = (JSONObject)JSONObject.toJSON(stringJSONRpcParams);

        String requestString = jsonObject.toJSONString();
        Log.d(TAG,"requestString:"+requestString);

        RequestBody body = RequestBody.create(JSON,requestString);
        Log.d(TAG,"body:"+body.toString());

        Request request = new Request.Builder()
                .url(urlString)
                .post(body)
                .build();
        Log.d(TAG, "reportCallbackEvent() url:" + urlString);

        // Returns at once; OkHttp later reports the response or failure through responseCallback
        // on its own dispatcher thread.
        mOkHttpClient.newCall(request).enqueue(responseCallback);;
    }

    private static String TAG = "JSONRpcManager";
}
