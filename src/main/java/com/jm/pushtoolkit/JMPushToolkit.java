/*
 * Acts as the entry point of the push toolkit: each public method packs its arguments into an
 * Intent whose "command" extra names the action ("start", "stop", "setPushToken", "setExtra",
 * "flushLog") and hands it to PushService through startService. The only state kept here is the
 * single shared instance and the config given to initialize, which start later serializes to JSON,
 * so initialize has to run before start for the service to receive that config. Each send is
 * wrapped so a failing startService is only logged and never reaches the caller.
 */
package com.jm.pushtoolkit;

import android.content.Context;
import android.content.Intent;

import com.alibaba.fastjson.JSON;
import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.entity.PushToolkitConfig;
import com.jm.pushtoolkit.huawei.HwPushService;
import com.jm.pushtoolkit.huawei.PushCallBack;

@SuppressWarnings("ALL")
public class JMPushToolkit {

    private static final String TAG = "JMPushToolkit";

    /**
     * Created on the first instance() call and then reused for the life of the process.
     */
    private static JMPushToolkit _toolkit;
    private PushToolkitConfig mConfig;

    public static JMPushToolkit instance() {
        if (_toolkit == null) {
            _toolkit = new JMPushToolkit();
        }
        return _toolkit;
    }

    /**
     * Static, so the callback can be set without an instance; it is passed straight through to
     * HwPushService.
     */
    public static void setCallBack(PushCallBack callBack) {
        HwPushService.setCallBack(callBack);
    }

    /**
     * Only stores the config; nothing is sent to the service until start is called.
     */
    public void initialize(Context context, PushToolkitConfig config) {
        this.mConfig = config;
    }

    public void stop(Context context) {
        try {
            Intent push = new Intent(context, PushService.class);
            push.putExtra("command", "stop");
            context.startService(push);
        } catch (Exception e) {
            Log.e(TAG, "initialize failed:" + e);
        }
    }

    /**
     * 推送工具的启动：把服务器地址和配置交给推送服务
     */
    public void start(Context context, String inner_host, int inner_port, String outer_host, int outer_port) {
        try {
            Intent push = new Intent(context, PushService.class);
            push.putExtra("command", "start");
            push.putExtra("innerHost", inner_host);
            push.putExtra("innerPort", inner_port);
            push.putExtra("outerHost", outer_host);
            push.putExtra("outerPort", outer_port);
            // The config travels as a JSON string because an Intent extra cannot carry the object
            // itself; the value sent is whatever initialize last stored.
            push.putExtra("config", JSON.toJSONString(mConfig));
            context.startService(push);
        } catch (Exception e) {
            Log.e(TAG, "set server address failed:" + e);
        }
    }

    public void setPushToken(Context context, String userName, String token, long version) {
        try {
            Intent sp = new Intent(context, PushService.class);
            sp.putExtra("command", "setPushToken");
            sp.putExtra("token", token);
            sp.putExtra("userId", userName);
            // The version is a plain long; PushConfigs.savePushToken in this package refuses a
            // token whose version is lower than the one already stored for that user.
            sp.putExtra("version", version);
            context.startService(sp);
        } catch (Exception e) {
            Log.e(TAG, "set user and token failed:" + e);
        }
    }

    public void setExtra(Context context, String extra) {
        try {
            Intent se = new Intent(context, PushService.class);
            se.putExtra("command", "setExtra");
            se.putExtra("extra", extra);
            context.startService(se);
        } catch (Exception e) {
            Log.e(TAG, "set extra data:" + e);
        }
    }

    public void flushLog(Context context) {
        try {
            Intent se = new Intent(context, PushService.class);
            se.putExtra("command", "flushLog");
            context.startService(se);
        } catch (Exception e) {
            Log.e(TAG, "flush log failed:" + e);
        }
    }

}
