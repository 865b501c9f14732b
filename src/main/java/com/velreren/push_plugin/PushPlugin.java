package com.velreren.push_plugin;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jiahe.gzb.logger.Log;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

/**
 * The push plugin: owns the "push_plugin" channel, over which CoreService sends push events to
 * Dart, and answers Dart's calls to the vendor push registration (PlatformPushConfig) and to
 * CoreService (on-call state, user extra, call and urgent notifications).
 */
public class PushPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {
    private static final String TAG = "PushPlugin";
    public static final String CHANNEL = "push_plugin";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private MethodChannel mChannel;
    private Context mContext;

    @Override
    public void onAttachedToEngine(FlutterPluginBinding binding) {
        mContext = binding.getApplicationContext();
        mChannel = new MethodChannel(binding.getBinaryMessenger(), CHANNEL);
        mChannel.setMethodCallHandler(this);
        CoreService.setMethodChannel(mChannel);
    }

    @Override
    public void onDetachedFromEngine(FlutterPluginBinding binding) {
        mChannel.setMethodCallHandler(null);
        CoreService.setMethodChannel(null);
        mChannel = null;
    }

    @Override
    public void onMethodCall(MethodCall call, final MethodChannel.Result result) {
        Log.i(TAG, "onMethodCall:" + call.method);
        if ("getConfig".equals(call.method)) {
            String jid = call.argument("jid");
            String deviceId = call.argument("deviceId");
            // Vendors answer on their own threads; Dart is answered on the main thread.
            PlatformPushConfig.getConfig(mContext, jid, deviceId, new PlatformPushConfig.IResultListener() {
                @Override
                public void onSuccess(final String resultStr) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.success(resultStr);
                        }
                    });
                }

                @Override
                public void onError(final String errMessage) {
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            result.error("getConfig", errMessage, null);
                        }
                    });
                }
            });
        } else if ("onSetPushTokenSuccessful".equals(call.method)) {
            PlatformPushConfig.onSetPushTokenSuccessful(mContext);
            result.success(null);
        } else if ("setIsOnCall".equals(call.method)) {
            CoreService.setIsOnCall((boolean) call.argument("isOnCall"));
            result.success(null);
        } else if ("setUserExtra".equals(call.method)) {
            CoreService.setUserExtra((String) call.argument("userExtra"));
            result.success(null);
        } else if ("startCallNotification".equals(call.method)) {
            CoreService.startCallNotification(mContext, (String) call.argument("callerTitle"), (int) call.argument("callType"));
            result.success(null);
        } else if ("stopCallNotification".equals(call.method)) {
            CoreService.stopCallNotification(mContext);
            result.success(null);
        } else if ("startUrgentNotification".equals(call.method)) {
            CoreService.startUrgentNotification(mContext, (String) call.argument("callerTitle"));
            result.success(null);
        } else if ("stopUrgentNotification".equals(call.method)) {
            CoreService.stopUrgentNotification(mContext);
            result.success(null);
        } else {
            result.notImplemented();
        }
    }
}
