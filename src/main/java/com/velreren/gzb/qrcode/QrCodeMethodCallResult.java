/*
 * Receives the reply to a Flutter method channel call and only logs which of the three outcomes
 * arrived, discarding the returned value and any error code, message and details.
 */
package com.velreren.gzb.qrcode;

import android.util.Log;

import io.flutter.plugin.common.MethodChannel;

public class QrCodeMethodCallResult implements MethodChannel.Result {

    public static final String TAG = "QrCodeMethodCallResult";

    /**
     * 处理扫码结果
     */
    public static final String METHOD_HANDLE_SCANNED_RESULT = "handleScannedResult";

    /**
     * 关闭页面
     */
    public static final String METHOD_CLOSE_PAGE = "closePage";

    /**
     * Name of the call this result belongs to, set once in the constructor.
     */
    String method;

    public QrCodeMethodCallResult(String method){
        this.method = method;
    }

    @Override
    public void success(Object result) {
        Log.d(TAG, "success");
    }

    @Override
    public void error(String errorCode, String errorMessage, Object errorDetails) {
        Log.d(TAG, "error");
    }

    @Override
    public void notImplemented() {
        Log.d(TAG, "notImplemented");
    }
}
