/*
 * Builds the JSON push configuration the app reports for this device: a common section, the app's
 * own gzbPush entry and, by phone vendor, one vendor push section. getConfig picks the vendor path
 * with DeviceUtils; each path registers with that vendor's SDK, some through callbacks or a worker
 * thread, then passes its section to setPacketProtocol, which assembles the result and delivers it
 * through IResultListener.onSuccess. The vendor section's JSON is kept in the static newConfig and
 * compared with the copy in LocalConfigs to decide whether to request a token refresh;
 * onSetPushTokenSuccessful saves it once the caller reports success. onSuccess can therefore run
 * on an SDK callback or a background thread.
 */
package com.velreren.push_plugin;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.common.ApiException;
import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.entity.LocalConfigs;
import com.jm.pushtoolkit.utils.DeviceUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.util.ArrayList;

public class PlatformPushConfig {
    /**
     * Receives the serialized config from setPacketProtocol.
     */
    interface IResultListener {
        void onSuccess(String resultStr);
        void onError(String errMessage);
    }
    private static String TAG = "PlatformPushConfig";
    /**
     * JSON of the last vendor section built, or empty when there was none; shared by all calls, so
     * the latest setPacketProtocol wins.
     */
    private static String newConfig;

    /**
     * The alias is jid followed directly by deviceId, e.g. jid "a" and device "1" give "a1", and
     * the same string goes into the config. setAlias is not awaited; the config is built right
     * away on the caller's thread.
     */
    public static void getXiaoMiPushConfig(Context context, String jid, String deviceId, IResultListener listener) {
        MiPushClient.setAlias(context, jid + deviceId, null);
        NewPackStrategy.XmPush push = new NewPackStrategy.XmPush();
        push.setAppId(context.getString(R.string.xiaomi_app_id));
        push.setAlias(jid + deviceId);

        // Sound is the bundled raw alert resource, addressed by an android.resource URI.
        Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.alert);
        push.setSound(uri.toString());

        setPacketProtocol(context, push, deviceId, listener);
    }

    /**
     * Runs on a new thread because getToken blocks, so the listener is called from that thread.
     */
    public static void getHuaWeiPushConfig(final Context context, final String jid, final String deviceId, final IResultListener listener) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                final NewPackStrategy.HwPush push = new NewPackStrategy.HwPush();
                push.setChannelId("message_notification_channel");
                push.setVoipChannelId("call_notification_channel");
                push.setVoipUrgency("HIGH");

                try {
                    Log.d(TAG, "begin to get huawei pushToken");
                    // Clears the saved token first, so the loop below can only pick up a token
                    // saved again after this point.
                    LocalConfigs.saveHuaweiPushToken(context, "");

                    // App id comes from the AGConnect options, with a literal default when the key
                    // is absent.
                    String appId = AGConnectInstance.getInstance().getOptions().getString("client/app_id", "aaa");
                    String scope =  "HCM";
                    String token = HmsInstanceId.getInstance(context).getToken(appId, scope);
                    // 未直接拿到 token 时，轮询本地保存的 token，最多等待 5 秒
                    long timeMs = System.currentTimeMillis();
                    // Reads every 100 ms, about 50 times at most; if 5 s pass with no token, an
                    // empty token still goes into the config.
                    while (TextUtils.isEmpty(token) && (System.currentTimeMillis() - timeMs < 5000L)) {
                        try {
                            Thread.sleep(100);
                        } catch (Exception e) {
                            ;
                        }
                        token = LocalConfigs.getHuaweiPushToken(context);
                    }
                    Log.d(TAG, "on get huawei appId:" + appId + ", pushToken:" + token);
                    push.setPushToken(token);
                    push.setAppId(appId);
                } catch (ApiException e) {
                    Log.e(TAG, "HMS getToken failed, use gzb push instead of huawei push:", e);
                    setPacketProtocol(context, null, deviceId, listener);
                    return;
                }
                setPacketProtocol(context, push, deviceId, listener);
            }
        }).start();
    }

    /**
     * Returns the manifest meta-data value as a string, or an empty string when the package info,
     * the bundle or the key is missing or any exception occurs. A numeric value such as 12345
     * comes back as "12345" via toString.
     */
    public static String getMetaDataValue(Context context, String key) {
        Object value = null;
        PackageManager packageManager = context.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            if (applicationInfo != null) {
                if (applicationInfo.metaData != null) {
                    value = applicationInfo.metaData.get(key);
                }
            }
        } catch (Exception e) {
        }
        return value != null ? value.toString() : "";
    }

    public static void getVivoPushConfig(final Context context, final String jid, final String deviceId, final IResultListener listener) {
        // 适配Vivo
        PushClient.getInstance(context).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(int state) {
                Log.d(TAG, "open vivo push " + (state == 0 ? "successful" : "failed(" + state + ")"));
                PushClient.getInstance(context).bindAlias(jid + deviceId, new IPushActionListener() {
                    @Override
                    public void onStateChanged(int state) {
                        final NewPackStrategy.VPush push = new NewPackStrategy.VPush();
                        String val = getMetaDataValue(context, "com.vivo.push.app_id");
                        Log.i(TAG, "getVivoPushConfig appId:" + val + ", bindAlias state:" + state);
                        push.setAppId(val);
                        push.setAlias(jid + deviceId);

                        setPacketProtocol(context, push, deviceId, listener);
                    }
                });
            }
        });
    }

    public static void getOppoPushConfig(final Context context, final String jid, final String deviceId, final IResultListener listener) {
        // Key and secret come from string resources; the config is built only in onRegister,
        // whatever its code, and the other callbacks do nothing.
        HeytapPushManager.init(context, true);
        HeytapPushManager.register(context, context.getString(R.string.oppo_app_key), context.getString(R.string.oppo_app_secret), new ICallBackResultService() {

            @Override
            public void onRegister(int code, String s) {
                Log.d(TAG, "oppo push onRegister state:" + code + ", registrationId:" + s);
                final NewPackStrategy.OPush push = new NewPackStrategy.OPush();
                push.setAppId(context.getString(R.string.oppo_app_id));
                push.setRegistrationId(s);
                setPacketProtocol(context, push, deviceId, listener);
            }

            @Override
            public void onUnRegister(int code) {

            }

            @Override
            public void onGetPushStatus(int i, int i1) {

            }

            @Override
            public void onGetNotificationStatus(int i, int i1) {

            }

            @Override
            public void onSetPushTime(int i, String s) {

            }

        });
    }

    /**
     * gzbPush always comes first in both service lists; a vendor section of one of the four known
     * types adds its name to both lists and is serialized into newConfig, while null or any other
     * object leaves gzbPush alone.
     */
    private static void setPacketProtocol(Context context, Object obj, String deviceId, IResultListener listener) {
        ArrayList<String> notificationPushServices = new ArrayList<>();
        ArrayList<String> messagePushServices = new ArrayList<>();
        messagePushServices.add("gzbPush");
        notificationPushServices.add("gzbPush");

        NewPackStrategy.Common con = new NewPackStrategy.Common();
        con.setAppName(context.getResources().getString(R.string.workbal));
        con.setActive(true);
        con.setEnabled(true);
        con.setShowMsgDigest(true);
        con.setNotificationPushServices(notificationPushServices);
        con.setMessagePushServices(messagePushServices);

        NewPackStrategy.GzbPush gzbPush = new NewPackStrategy.GzbPush();
        // Starts from the flag set by CoreService's updatePushToken or onConflict, and is forced
        // true below when the vendor section changed.
        gzbPush.setRefreshToken(LocalConfigs.isNeedRefreshToken(context));

        NewPackStrategy packetProtocol = new NewPackStrategy();
        packetProtocol.setDeviceId(deviceId);
        packetProtocol.setCommon(con);
        packetProtocol.setGzbPush(gzbPush);
        // Reset before the type checks, so a call without a vendor section clears any earlier
        // value and onSetPushTokenSuccessful then saves nothing.
        newConfig = "";

        if (obj instanceof NewPackStrategy.HwPush) {
            NewPackStrategy.HwPush temp = (NewPackStrategy.HwPush) obj;
            newConfig = JSON.toJSONString(temp);
            messagePushServices.add("hwPush");
            notificationPushServices.add("hwPush");
            packetProtocol.setHwPush(temp);
        } else if (obj instanceof NewPackStrategy.XmPush) {
            NewPackStrategy.XmPush temp = (NewPackStrategy.XmPush) obj;
            newConfig = JSON.toJSONString(temp);
            messagePushServices.add("xmPush");
            notificationPushServices.add("xmPush");
            packetProtocol.setXmPush(temp);
        } else if (obj instanceof NewPackStrategy.OPush) {
            NewPackStrategy.OPush temp = (NewPackStrategy.OPush) obj;
            newConfig = JSON.toJSONString(temp);
            messagePushServices.add("oPush");
            notificationPushServices.add("oPush");
            packetProtocol.setoPush(temp);
        } else if (obj instanceof NewPackStrategy.VPush) {
            NewPackStrategy.VPush temp = (NewPackStrategy.VPush) obj;
            newConfig = JSON.toJSONString(temp);
            messagePushServices.add("vPush");
            notificationPushServices.add("vPush");
            packetProtocol.setvPush(temp);
        }

        // 不是空的，才考虑是否相等问题
        String oldConfig = LocalConfigs.getPlatformPushConfig(context);
        // For example, a stored section with a different registration id differs from the new JSON
        // and turns refreshToken on; an identical string keeps the flag as read from LocalConfigs.
        // The new section is not stored here.
        if(!TextUtils.isEmpty(newConfig))  {
            // 配置变化时要求刷新 token
            if(!TextUtils.equals(oldConfig, newConfig)) {
                Log.i(TAG, "push config changed.old:" + oldConfig + ", new:" + newConfig);

                gzbPush.setRefreshToken(true);
            }
        }

        if(listener != null) {
            // Serializes the whole NewPackStrategy with fastjson; the listener runs on whichever
            // thread reached this point.
            listener.onSuccess(JSON.toJSONString(packetProtocol));
        }
    }

    /**
     * Vendor checks run in this order, so a device matching several takes the first; any other
     * device gets the gzbPush-only config at once, on the caller's thread.
     */
    public static void getConfig(Context context, String jid, String deviceId, IResultListener listener) {
        if(DeviceUtils.isXiaoMiDevice()) {
            getXiaoMiPushConfig(context, jid, deviceId, listener);
        } else if(DeviceUtils.isHuaWeiDevice()) {
            getHuaWeiPushConfig(context, jid,  deviceId, listener);
        } else if(DeviceUtils.isVivoDevice()) {
            getVivoPushConfig(context, jid,  deviceId, listener);
        } else if(DeviceUtils.isOppoDevice()) {
            getOppoPushConfig(context, jid,  deviceId, listener);
        } else {
            setPacketProtocol(context, null, deviceId, listener);
        }
    }

    /**
     * Saving the last vendor section lets the next setPacketProtocol find an unchanged config and
     * stop forcing a refresh; an empty section is not saved, so the stored value stays as it was.
     */
    public static void  onSetPushTokenSuccessful(Context context) {
        if(!TextUtils.isEmpty(newConfig)) {
            LocalConfigs.savePlatformPushConfig(context, newConfig);
        } else {
            Log.i(TAG, "newConfig is empty, will not be save to configs");
        }
    }
}
