/*
 * Picks one vendor push service for the running device, starts its SDK, gets a push token or
 * alias, and reports it to a Flutter method channel; it also sets the launcher badge count. Calls
 * enter through handle: "initialize" runs initialize, "setup" runs setupConfig, and
 * "setBadgerCount" updates the badge. Both initialize and setupConfig choose a vendor by walking a
 * chain of device checks, and the first match wins. The vendor setup methods report through
 * IResultCallback, sometimes from a worker thread or an SDK callback, so handle posts each outcome
 * back to the main looper before it answers the channel.
 */
package com.velreren.gzbx.push;

import android.app.ActivityManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.hihonor.push.sdk.HonorPushCallback;
import com.hihonor.push.sdk.HonorPushClient;
import com.huawei.agconnect.AGConnectInstance;
import com.huawei.agconnect.AGConnectOptionsBuilder;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.api.HuaweiApiAvailability;
import com.huawei.hms.common.ApiException;
import com.velreren.gzb.R;
import com.velreren.gzbx.channel.ChannelAsynResult;
import com.velreren.gzbx.channel.ChannelErrorResult;
import com.velreren.gzbx.channel.ChannelResult;
import com.velreren.gzbx.logger.MyLog;
import com.velreren.gzbx.push.entity.PushResult;
import com.jm.pushtoolkit.PushScheduleService;
import com.jm.pushtoolkit.huawei.HwPushService;
import com.jm.pushtoolkit.syncadapter.AccountHelper;
import com.jm.pushtoolkit.utils.DeviceUtils;
import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.vivo.push.PushConfig;
import com.vivo.push.util.VivoPushException;
import com.xiaomi.mipush.sdk.MiPushClient;

import io.flutter.plugin.common.MethodChannel;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import me.leolin.shortcutbadger.ShortcutBadger;

public class PlatformPushHandler {
    private static final String TAG = "PlatformPushHandler";
    /**
     * ERR_NOT_SUPPORTED is the code passed to onError when no vendor matches, when a token or
     * registration ID comes back empty, or when the Honor SDK throws while requesting a token.
     */
    public static final int ERR_UNKNOWN = -2, ERR_NOT_SUPPORTED = -1;

    /**
     * Receives the outcome of one vendor setup. It may run on the caller's thread, a worker thread
     * or an SDK thread, depending on the vendor.
     */
    interface IResultCallback {
        void onSuccess(PushResult result);

        void onError(int code, String message);
    }


    /**
     * Used only by the instance methods handle and setBadgerCount; the static methods take their
     * context as a parameter.
     */
    private Context mContext;

    public PlatformPushHandler(Context context) {
        mContext = context;
    }

    /**
     * Reads a manifest meta-data entry and returns it through toString(), so numeric values come
     * back as text. A missing key, absent meta-data or a lookup exception all give "".
     */
    public static String getMetaDataValue(Context context, String metaKey) {
        PackageManager packageManager = context.getPackageManager();
        Object value = null;
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo != null && applicationInfo.metaData != null) {
                value = applicationInfo.metaData.get(metaKey);
            }
        } catch (Exception e) {

        }
        if (value == null) {
            value = "";
        }
        return value.toString();
    }

    /**
     * Cancels every job this app has scheduled, then schedules job id 1 for PushScheduleService,
     * so repeated calls leave a single pending job rather than piling up.
     */
    private static void setupJobScheduler(Context context) {
        try {
            JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
            jobScheduler.cancelAll();
            JobInfo.Builder builder = new JobInfo.Builder(1, new ComponentName(context.getPackageName(), PushScheduleService.class.getName()));
            //job不执行的最小延迟
            builder.setMinimumLatency(4 * 60 * 1000);
            //job执行的最大延迟
            builder.setOverrideDeadline(15 * 60 * 1000);
            //设置在设备重启后是否继续执行
            builder.setPersisted(true);
            //设置是否仅在有网的情况时执行
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // JobScheduler.schedule returns RESULT_SUCCESS (1) or RESULT_FAILURE (0), so any value
            // at or below zero is treated as failure.
            int result = jobScheduler.schedule(builder.build());
            if (result <= 0) {
                MyLog.e(TAG, "schedule error！");
            } else {
                MyLog.i(TAG, "setup job scheduler");
            }
        } catch (Exception e) {
            // Failures are only logged, so setupConfig goes on to vendor setup even when
            // scheduling fails.
            MyLog.e(TAG, "can not set up scheduler:", e);
        }
    }

    public static void setupXiaoMiPush(Context context, String uid, String deviceId, final IResultCallback callback) {
        MyLog.i(TAG, "setupXiaoMiPush begin");
        // The alias is a plain string join, e.g. uid "42" and deviceId "abc" give "42abc"; a null
        // part becomes the text "null" under Java string concatenation.
        String pushToken = uid + deviceId;
        // The alias request is not awaited. Success is reported right away with the alias as the
        // token.
        MiPushClient.setAlias(context, pushToken, null);
        //正常配置结束
        PushResult result = new PushResult();
        result.setBrand("XIAOMI");
        result.setToken(pushToken);
        result.setAppId(context.getString(R.string.xiaomi_push_app_id));
        MyLog.i(TAG, "setupXiaoMiPush alias:" + pushToken);
        // Runs synchronously on the caller's thread, unlike the Honor and Huawei paths.
        callback.onSuccess(result);
    }

    /**
     * uid and deviceId are not used here; the token comes entirely from the Honor SDK, and the
     * request starts on a new thread.
     */
    public static void setupHonorPush(final Context context, String uid, String deviceId, final IResultCallback cb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyLog.d(TAG, "begin to get honor pushToken");
                    HonorPushClient.getInstance().getPushToken(new HonorPushCallback<String>() {
                        @Override
                        public void onSuccess(String pushToken) {
                            MyLog.i(TAG, "get honor push token success:" + pushToken);
                            //正常配置结束
                            PushResult result = new PushResult();
                            result.setBrand("HONOR");
                            result.setToken(pushToken);
                            result.setAppId(context.getString(R.string.honor_push_app_id));
                            cb.onSuccess(result);
                        }

                        @Override
                        public void onFailure(int code, String message) {
                            MyLog.i(TAG, "get honor push token failed code:" + code + ", message:" + message);
                            // Asynchronous failures carry the SDK's own code, while an exception
                            // thrown by the request itself becomes ERR_NOT_SUPPORTED below.
                            cb.onError(code, message);
                        }
                    });
                } catch (Exception e) {
                    MyLog.e(TAG, "HMS getToken failed, use gzb push instead of huawei push:", e);
                    cb.onError(ERR_NOT_SUPPORTED, e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * getToken blocks, so the whole lookup runs on a new thread. The app id comes from the
     * AGConnect options key "client/app_id", falling back to the huawei_push_app_id string
     * resource.
     */
    public static void setupHuaWeiPush(final Context context, String uid, String deviceId, final IResultCallback cb) {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MyLog.d(TAG, "begin to get huawei pushToken");
                    String hwAppId = AGConnectInstance.getInstance().getOptions().getString("client/app_id", context.getString(R.string.huawei_push_app_id));
                    MyLog.d(TAG, "hwAppId:" + hwAppId);
                    String token = HmsInstanceId.getInstance(context).getToken(hwAppId, "HCM");
                    long currentTime = System.currentTimeMillis();
                    // If getToken returns empty, this polls HwPushService.getNewToken every 100 ms
                    // until a token appears or 5000 ms pass, which is about 50 polls at most.
                    while (TextUtils.isEmpty(token)) {
                        if (System.currentTimeMillis() - currentTime >= 5000) {
                            break;
                        }
                        try {
                            Thread.sleep(100);
                        } catch (Exception ignored) {

                        }
                        token = HwPushService.getNewToken();
                    }
                    MyLog.d(TAG, "on get huawei appId:" + hwAppId + ", pushToken:" + token);
                    // An empty token after the wait is reported as ERR_NOT_SUPPORTED rather than
                    // as an SDK status code.
                    if (TextUtils.isEmpty(token)) {
                        cb.onError(ERR_NOT_SUPPORTED, "Can not get token");
                    } else {
                        //正常配置结束
                        PushResult result = new PushResult();
                        result.setBrand("HUAWEI");
                        result.setToken(token);
                        result.setAppId(hwAppId);
                        cb.onSuccess(result);
                    }
                } catch (ApiException e) {
                    MyLog.e(TAG, "HMS getToken failed, use gzb push instead of huawei push:", e);
                    cb.onError(e.getStatusCode(), e.getMessage());
                }
            }
        });
        thread.start();
    }

    /**
     * Works in two steps: turnOnPush, then bindAlias inside its callback. Only a state of 0 from
     * both steps ends in onSuccess; any other state is passed on as the error code.
     */
    public static void setupVivoPush(final Context context, String uid, String deviceId, final IResultCallback cb) {
        PushClient.getInstance(context.getApplicationContext()).turnOnPush(new IPushActionListener() {
            @Override
            public void onStateChanged(final int state) {
                MyLog.i(TAG, "vivo push turnOnPush " + (state == 0 ? "successful" : ("failed(" + state + ")")));
                if (state != 0) {
                    cb.onError(state, "turnOnPush failed");
                    return;
                }

                // The alias uses uid plus the ANDROID_ID secure setting, not the deviceId
                // parameter; e.g. uid "42" with ANDROID_ID "9f1c" gives "429f1c".
                String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                final String alias = uid + androidId;
                PushClient.getInstance(context).bindAlias(alias, new IPushActionListener() {
                    @Override
                    public void onStateChanged(final int state) {
                        MyLog.i(TAG, "vivo push bindAlias " + (state == 0 ? "successful" : ("failed(" + state + "), alias:")) + alias);
                        if (state == 0) {
                            //正常配置结束
                            PushResult result = new PushResult();
                            result.setBrand("VIVO");
                            // The bound alias itself is reported as the token.
                            result.setToken(alias);
                            result.setAppId(context.getString(R.string.vivo_push_app_id));
                            cb.onSuccess(result);
                        } else {
                            cb.onError(state, "turnOnPush bindAlias failed");
                        }
                    }
                });
            }
        });
    }

    /**
     * Registers with the app key and secret from string resources. The registerID from onRegister
     * is reported as the token, and the app id comes from a separate resource.
     */
    public static void setupOppoPush(final Context context, String uid, String deviceId, final IResultCallback cb) {
        MyLog.i(TAG, "setupOppoPush");
        HeytapPushManager.register(context, context.getString(R.string.oppo_push_app_key), context.getString(R.string.oppo_push_app_secret), new ICallBackResultService() {
            @Override
            public void onRegister(int state, String registerID, String extra, String extraInfo) {
                MyLog.d(TAG, "oppo push onRegister state:" + state + ", registerID:" + registerID);
                // Success depends only on a non-empty registerID, not on state; a null or empty ID
                // gives ERR_NOT_SUPPORTED.
                if (!TextUtils.isEmpty(registerID)) {
                    //正常配置结束
                    PushResult result = new PushResult();
                    result.setBrand("OPPO");
                    result.setToken(registerID);
                    result.setAppId(context.getString(R.string.oppo_push_app_id));
                    cb.onSuccess(result);
                } else {
                    cb.onError(ERR_NOT_SUPPORTED, "registerID is empty");
                }
            }

            // The unregister, push-time and status callbacks only log and never reach cb.
            @Override
            public void onUnRegister(int state, String registerID, String message) {
                MyLog.d(TAG, "oppo push onUnRegister state:");
            }

            @Override
            public void onSetPushTime(int state, String pushTime) {
                MyLog.d(TAG, "oppo push onSetPushTime i:" + state + ", s:" + pushTime);
            }

            @Override
            public void onGetPushStatus(int state, int status) {
                MyLog.d(TAG, "oppo push onGetPushStatus state:" + state + ", i1:" + status);
            }

            @Override
            public void onGetNotificationStatus(int state, int status) {
                MyLog.d(TAG, "oppo push onGetNotificationStatus state:");
            }

            @Override
            public void onError(int state, String errorID, String errorExtra, String errorDetail) {
                MyLog.e(TAG, "oppo push onError a:" + state + ", b:" + errorID + ", d:" + errorDetail);
                // The SDK's errorID string is passed on as the error message.
                cb.onError(state, errorID);
            }
        });
    }

    /**
     * A process counts as main only when its pid is this process's pid and its name equals the
     * package name exactly, so any process running under another name returns false.
     */
    private static boolean isMainProcess(Context context) {
        boolean result = false;
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcessInfoList = activityManager.getRunningAppProcesses();
        String mainPackageName = context.getPackageName();
        int myPid = android.os.Process.myPid();
        for (ActivityManager.RunningAppProcessInfo appProcessInfo : appProcessInfoList) {
            if (appProcessInfo.pid == myPid && mainPackageName.equals(appProcessInfo.processName)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * The Honor SDK is queried only when DeviceUtils reports an Honor device; on every other
     * device this returns false without touching the SDK.
     */
    public static boolean isSupportHonorPush(Context context) {
        boolean support = false;
        if (DeviceUtils.isHonorDevice()) {
            //判断是否是荣耀设备
            support = HonorPushClient.getInstance().checkSupportHonorPush(context);
            MyLog.i(TAG, "isSupportHonorDevice:" + support);
        }
        return support;
    }

    public static boolean isSupportOppoPush(Context context) {
        return HeytapPushManager.isSupportPush(context);
    }

    /**
     * Huawei devices are accepted without checking services. On other devices, support needs
     * isHuaweiMobileServicesAvailable to return 0.
     */
    public static boolean isSupportHuaweiPush(Context context) {
        boolean support = false;
        if (DeviceUtils.isHuaWeiDevice()) {
            support = true;
        } else {
            //非华为设备上检查HMS服务是否可用，0表示可用
            int result = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(context);
            MyLog.i(TAG, "isSupportHuaweiPush available:" + result);
            support = result == 0;
        }
        return support;
    }

    /**
     * Initializes one vendor SDK, only in the main process. The chain order is Xiaomi, Honor,
     * Huawei device, Vivo, then Oppo. Xiaomi and Oppo initialization is posted to the main looper,
     * while Honor, Huawei and Vivo run on the caller's thread.
     */
    public static void initialize(Context context) {
        try {
            // Skipping other processes keeps the SDKs from being set up again in each process the
            // app starts.
            if (isMainProcess(context)) {
                if (DeviceUtils.isXiaoMiDevice()) {
                    final String xmPushAppId = context.getString(R.string.xiaomi_push_app_id);
                    final String xmPushAppKey = context.getString(R.string.xiaomi_push_app_key);
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            MyLog.i(TAG, "initialize xiaomi push, appId:" + xmPushAppId + "， appKey:" + xmPushAppKey);
                            MiPushClient.registerPush(context.getApplicationContext(), xmPushAppId, xmPushAppKey);
                        }
                    });
                } else if (isSupportHonorPush(context)) {
                    HonorPushClient.getInstance().init(context, true);
                } else if (DeviceUtils.isHuaWeiDevice()) {
                    try {
                        AGConnectOptionsBuilder builder = new AGConnectOptionsBuilder();
                        // AGConnect is configured from the agconnect-services.json asset. The
                        // options it loads are what setupHuaWeiPush later reads for
                        // "client/app_id".
                        builder.setInputStream(context.getAssets().open("agconnect-services.json"));
                        AGConnectInstance.initialize(context, builder);
                    } catch (IOException e) {
                        MyLog.e(TAG, "init huawei push failed.", e);
                    }
                } else if (DeviceUtils.isVivoDevice()) {
                    try {
                        // agreePrivacyStatement(true) is set before initialize; an initialization
                        // failure is logged and not rethrown.
                        PushConfig config = new PushConfig.Builder().agreePrivacyStatement(true).build();
                        PushClient.getInstance(context).initialize(config);
                        MyLog.i(TAG, "initialize vivo push");
                    } catch (VivoPushException e) {
                        MyLog.e(TAG, "init vivo push failed.", e);
                    }
                } else if (isSupportOppoPush(context)) {
                    //OPPO
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                HeytapPushManager.init(context, true);
                                MyLog.i(TAG, "init oppo push");
                            } catch (Exception e) {
                                MyLog.e(TAG, "init oppo push failed.", e);
                            }

                        }
                    });

                }
            }
        } catch (Exception e) {
            // Catches anything thrown by the checks or the synchronous inits, so initialize never
            // throws to handle.
            MyLog.e(TAG, "initialize failed.", e);
        }
    }

    /**
     * First registers the sync account and the periodic job, then starts exactly one vendor setup.
     * Its chain runs Xiaomi, Honor, Vivo, Oppo, then Huawei via isSupportHuaweiPush, which differs
     * from initialize: a Huawei device that also passes the Oppo check takes the Oppo path here.
     */
    public static void setupConfig(Context context, String uid, String deviceId, final IResultCallback callback) {
        AccountHelper.addSyncAccount(context);
        setupJobScheduler(context);
        if (DeviceUtils.isXiaoMiDevice()) {
            //小米
            setupXiaoMiPush(context, uid, deviceId, callback);
        } else if (isSupportHonorPush(context)) {
            //华为 荣耀
            setupHonorPush(context, uid, deviceId, callback);
        } else if (DeviceUtils.isVivoDevice()) {
            //VIVO
            setupVivoPush(context, uid, deviceId, callback);
        } else if (isSupportOppoPush(context)) {
            //OPPO
            setupOppoPush(context, uid, deviceId, callback);
        } else if (isSupportHuaweiPush(context)) {
            //华为(非荣耀)
            setupHuaWeiPush(context, uid, deviceId, callback);
        } else {
            // When nothing matches, onError runs synchronously with ERR_NOT_SUPPORTED.
            MyLog.e(TAG, "setup push failed, not supported at this platform");
            callback.onError(ERR_NOT_SUPPORTED, "Platform not supported");
        }
    }

    /**
     * Only ShortcutBadger.applyCount changes the badge. The launcher package, launch component and
     * build fields are gathered only for the log line, and any exception is logged and swallowed.
     */
    public void setBadgerCount(int count) {
        try {
            if (mContext == null) {
                MyLog.e(TAG, "setBadgerCount failed, context is null, count:" + count);
                return;
            }
            // Prefers the application context and falls back to the stored context when
            // getApplicationContext returns null.
            Context context = mContext.getApplicationContext() != null ? mContext.getApplicationContext() : mContext;
            String launcherPackage = getDefaultLauncherPackage(context);
            ComponentName component = getLaunchComponent(context);
            boolean success = ShortcutBadger.applyCount(context, count);
            MyLog.i(TAG, "setBadgerCount count:" + count + ", success:" + success + ", brand:" + Build.BRAND + ", manufacturer:" + Build.MANUFACTURER + ", model:" + Build.MODEL + ", launcher:" + launcherPackage + ", launchComponent:" + (component == null ? "null" : component.flattenToString()));
        } catch (Exception e) {
            MyLog.e(TAG, "setBadgerCount failed." + e);
        }
    }

    /**
     * Returns the component of this package's launch intent, or null when the context is null, no
     * launch intent exists, or the lookup throws.
     */
    private static ComponentName getLaunchComponent(Context context) {
        if (context == null) {
            return null;
        }
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (intent == null) {
                return null;
            }
            return intent.getComponent();
        } catch (Exception e) {
            MyLog.e(TAG, "getLaunchComponent failed.", e);
            return null;
        }
    }

    /**
     * Resolves the ACTION_MAIN/CATEGORY_HOME intent to find the default launcher's package. It
     * returns "" when the context is null, nothing resolves, or the lookup throws.
     */
    private static String getDefaultLauncherPackage(Context context) {
        if (context == null) {
            return "";
        }
        try {
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_HOME);
            ResolveInfo info = context.getPackageManager().resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
            if (info != null && info.activityInfo != null) {
                return info.activityInfo.packageName;
            }
            return "";
        } catch (Exception e) {
            MyLog.e(TAG, "getDefaultLauncherPackage failed.", e);
            return "";
        }
    }

    /**
     * Dispatches a channel call by name. "setup" returns a ChannelAsynResult and answers later
     * through callback. "initialize", a successful "setBadgerCount" and any unrecognized method
     * all return an empty ChannelResult right away.
     */
    public ChannelResult handle(final String method, Map<String, Object> arguments, final MethodChannel.Result callback) {
        MyLog.i(TAG, "handle method:" + method);
        if ("initialize".equals(method)) {
            initialize(mContext);
        } else if ("setup".equals(method)) {
            // Cast straight from the argument map; a missing key yields null, which then flows
            // into the alias strings.
            String uid = (String) arguments.get("uid");
            String deviceId = (String) arguments.get("deviceId");
            setupConfig(mContext, uid, deviceId, new IResultCallback() {
                @Override
                public void onSuccess(final PushResult result) {
                    // Flutter's MethodChannel.Result must be answered on the platform main thread,
                    // and this callback may arrive from a worker or SDK thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ChannelResult res = new ChannelResult(method, ChannelResult.TYPE_JSON, result);
                                callback.success(res.toChannelResultMap());
                            } catch (Exception e) {
                                MyLog.e(TAG, "notify push result(success) failed.", e);
                            }
                        }
                    });
                }

                @Override
                public void onError(final int code, final String message) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                ChannelErrorResult res = new ChannelErrorResult(code, method, message);
                                // Errors are also delivered through success, as a
                                // ChannelErrorResult map, so the Dart side reads the failure from
                                // the payload rather than from a platform exception.
                                callback.success(res.toChannelResultMap());
                            } catch (Exception e) {
                                MyLog.e(TAG, "notify push result(error) failed.", e);
                            }
                        }
                    });
                }
            });
            return new ChannelAsynResult();
        } else if ("setBadgerCount".equals(method)) {
            try {
                // The Object is unboxed as an Integer; a missing or non-Integer count throws, is
                // caught below, and returns as a ChannelErrorResult.
                int count = (int) arguments.get("count");
                setBadgerCount(count);
            } catch (Exception e) {
                MyLog.e(TAG, "handle setBadgerCount failed.", e);
                return new ChannelErrorResult(e.toString());
            }
        }
        return new ChannelResult();
    }
}
