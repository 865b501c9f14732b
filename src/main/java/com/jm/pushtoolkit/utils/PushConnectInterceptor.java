package com.jm.pushtoolkit.utils;

import com.jiahe.gzb.logger.Log;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Logs each request of the push connection and the answer it got, and passes both on unchanged.
 */
public class PushConnectInterceptor implements Interceptor {
    private static final String TAG = "PushConnectInterceptor";

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        long start = System.currentTimeMillis();
        Log.d(TAG, "--> " + request.method() + " " + request.url());
        try {
            Response response = chain.proceed(request);
            Log.d(TAG, "<-- " + response.code() + " " + request.url() + " ("
                    + (System.currentTimeMillis() - start) + "ms)");
            return response;
        } catch (IOException e) {
            Log.e(TAG, "<-- FAILED " + request.url() + ": " + e);
            throw e;
        }
    }
}
