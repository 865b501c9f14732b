/*
 * Bridges a bound Android service, the process lifecycle and a Flutter method channel for push and
 * call events. Calls on mBinder become Flutter method calls through invokeFlutterMethod, which
 * posts to the main thread and does nothing while no channel is set. The static state is shared by
 * every caller: setMethodChannel, setIsOnCall and setUserExtra are set from outside, and
 * mRunningOnForeground is kept by a process-wide lifecycle observer that onCreate registers once.
 * Static helpers build the intent and PendingIntent that reopen the main activity from call and
 * urgent notifications.
 */
package com.velreren.push_plugin;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.alibaba.fastjson.JSON;
import com.jiahe.gzb.logger.Log;
import com.jm.gzb.ICommunication;
import com.jm.pushtoolkit.entity.LocalConfigs;
import com.jm.pushtoolkit.entity.PushUserExtra;
import com.jm.pushtoolkit.utils.GzbNotificationUtil;

import io.flutter.plugin.common.MethodChannel;

import java.util.HashMap;
import java.util.Map;

public class CoreService
        extends Service {
    private static final String TAG = "CoreService";

    private static final String COMMAND = "CORE_SERVICE_COMMAND";
    private static final String CALL_TYPE = "CALL_TYPE";
    private static final String CALLER_TITLE = "CALLER_NAME";
    private static final String START_NOTIFICATION_RUNNABLE = "START_NOTIFICATION_RUNNABLE";
    private static final String STOP_NOTIFICATION_RUNNABLE = "STOP_NOTIFICATION_RUNNABLE";

    /**
     * Main-looper handler shared by the observer's delayed notification cleanup and by
     * invokeFlutterMethod, so channel calls run on the main thread.
     */
    private static Handler mMainHandler = new Handler(Looper.getMainLooper());
    private static MethodChannel mMethodChannel;
    /**
     * Written by setIsOnCall and read back by the binder's isOnCall; being static, every service
     * instance sees one value.
     */
    private static boolean mIsOnCall = false;
    /**
     * Starts as an empty PushUserExtra; setUserExtra replaces it, and a parse exception leaves the
     * previous value in place.
     */
    private static PushUserExtra mUserExtraConfig = new PushUserExtra();
    /**
     * True between the process's ON_START and ON_STOP; read by isAppVisible and the binder's
     * isForeground.
     */
    private static boolean mRunningOnForeground = false;
    private static MyLifecycleObserver mLifecycleObserver;

    static class MyLifecycleObserver implements LifecycleObserver {
        /**
         * Static and set to the application context, so the delayed cleanup holds no activity or
         * service after the registering service is destroyed.
         */
        private static Context mAppContext;

        MyLifecycleObserver(Context context) {
            // With a null context mAppContext stays unset, and the delayed cleanup in
            // onMoveToForeground then does nothing.
            if(context != null) {
                mAppContext = context.getApplicationContext();
            }
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_START)
        public void onMoveToForeground() {
            // app moved to foreground
            Log.i(TAG, "app running on foreground");
            mRunningOnForeground = true;

            // 延迟后，若应用可见则清除全部通知
            mMainHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(mAppContext != null) {
                        if(isAppVisible(mAppContext)) {
                            GzbNotificationUtil.cancelActionAllNotification(mAppContext);
                        } else {
                            Log.i(TAG, "not remove notifications because the app is invisible");
                        }
                    }
                }
            }, 500);
        }

        @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
        public void onMoveToBackground() {
            // app moved to background
            Log.i(TAG, "app running on background");
            mRunningOnForeground = false;
        }
    }

    /**
     * The null check makes only the first call register, so the contexts of later service
     * instances are ignored.
     */
    private static void registerLifecycleObserver(Context context) {
        if(mLifecycleObserver == null) {
            mLifecycleObserver = new MyLifecycleObserver(context);
            ProcessLifecycleOwner.get().getLifecycle().addObserver(mLifecycleObserver);
        }
    }

    /**
     * Disables the keyguard through the old KeyguardLock API, then, if the screen is off, takes a
     * wake lock with ACQUIRE_CAUSES_WAKEUP to turn it on. Acquire and release are back to back, so
     * the lock only triggers the wake-up and holds nothing afterwards. Any exception is logged and
     * swallowed.
     */
    private static void wakeUpAndUnlock(Context context) {
        try {
            //解锁
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            KeyguardManager.KeyguardLock kl = km.newKeyguardLock("unLock");

            kl.disableKeyguard();
            //获取电源管理器对象
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean screenOn = false;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                screenOn = pm.isInteractive();
            } else {
                screenOn = pm.isScreenOn();
            }
            if (!screenOn) {
                PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
                wl.acquire();
                wl.release();

            }
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT WAKE UP AN UNLOCK:" + e);
        }
    }

    public static void setIsOnCall(boolean isOnCall) {
        mIsOnCall = isOnCall;
    }

    public static void setMethodChannel(MethodChannel channel) {
        mMethodChannel = channel;
    }

    /**
     * A fastjson exception only logs; the earlier config stays in use.
     */
    public static void setUserExtra(String userExtra) {
        try {
            mUserExtraConfig = JSON.parseObject(userExtra, PushUserExtra.class);
        } catch (Exception e) {
            Log.e(TAG, "can not parse user extra:" + e);
        }
    }

    public static void stopCallNotification(Context context) {
        IncomingCallForegroundService.stop(context);
    }

    public static void startCallNotification(Context context, String callerTitle,
                                             int callType) {
        IncomingCallForegroundService.start(context, callerTitle, callType);
    }

    public static void startUrgentNotification(Context context, String callerTitle) {
        GzbNotificationUtil.buildUrgentNotification(
                context,
                    callerTitle,
                    getPendingIntent(context, getIncomingCallIntent(context)));
    }

    public static void stopUrgentNotification(Context context) {
        GzbNotificationUtil.cancelUrgentNotification(context);
    }

    /**
     * Sends callEvent to Flutter with the alert text under the key callerTitle. The Flutter call
     * is only queued on the main thread, so wakeUpAndUnlock runs before Flutter receives the
     * event.
     */
    public static void doVoIPCall(Context context, String callId, String confId, String callerId,
                                  String callerName, String alert) {
        boolean isConf = TextUtils.isEmpty(confId) ? false : true;
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("callId", callId);
        arguments.put("confId", confId);
        arguments.put("callerTitle", alert);
        arguments.put("callerId", callerId);
        arguments.put("callerName", callerName);

        String method = "callEvent";

        invokeFlutterMethod(method, arguments);

        wakeUpAndUnlock(context);
    }

    /**
     * callType is 1 when confId is non-empty and 0 when it is empty or null; the binder's
     * onCallStopEvent passes an empty confId, so it always yields 0.
     */
    public static void doVoIPCallStop(Context context,
                                      String callId,
                                      String confId) {
        boolean isConf = TextUtils.isEmpty(confId) ? false : true;
        Map<String, Object> arguments = new HashMap<String, Object>();
        arguments.put("callId", callId);
        arguments.put("callType", isConf ? 1 : 0);


        String method = "callStopEvent";
        invokeFlutterMethod(method, arguments);
    }

    /**
     * Returns false only when no channel is set; true means the call was queued on the main
     * handler, not that Flutter handled it.
     */
    public static boolean invokeFlutterMethod(final String method,
                                              final Map<String, Object> param) {
        if (mMethodChannel == null) {
            Log.e(TAG , "can not invoke method:" + method + ", because mMethodChannel is null");
            return false;
        }

        // 在主线程异步调用 Flutter 方法
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mMethodChannel.invokeMethod(method, param);
            }
        });
        return true;
    }


    @Override
    public void onCreate() {
        super.onCreate();

        // 注册监听这个会获取到app状态切换的信息
        registerLifecycleObserver(this);

        Log.i(TAG , "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG , "onDestroy");
    }

    @Override
    public boolean onUnbind(Intent intent) {
        Log.i(TAG , "onUnbind");
        return super.onUnbind(intent);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
        Log.i(TAG , "onTaskRemoved");
    }


    /**
     * Binder handed out by onBind; its methods reach Flutter only through invokeFlutterMethod,
     * which moves each call to the main thread.
     */
    private final ICommunication.Stub mBinder = new ICommunication.Stub() {
        @Override
        public boolean isForeground() throws RemoteException, IllegalArgumentException {
            return mRunningOnForeground;
        }

        @Override
        public boolean isOnCall() throws RemoteException {
            Log.i(TAG, "isOnCall:" + mIsOnCall);
            return mIsOnCall;
        }

        @Override
        public void onCallEvent(String callId, String callerId, String callerName, String confId,
                                String alert) throws RemoteException, IllegalArgumentException {
            Log.i(TAG, "onCallEvent callId:" + callId + ", alert:" + alert);
            doVoIPCall(getApplicationContext(), callId, confId, callerId, callerName, alert);
        }

        @Override
        public void onCallStopEvent(String callId) {
            doVoIPCallStop(getApplicationContext(),callId, "");
        }

        // Sets the refresh flag in LocalConfigs before telling Flutter, so the next config built
        // by PlatformPushConfig.setPacketProtocol carries refreshToken true.
        @Override
        public void updatePushToken() throws RemoteException, IllegalArgumentException {
            Log.i(TAG, "updatePushToken");

            Map<String, Object> arguments = new HashMap<String, Object>();
            LocalConfigs.setNeedRefreshToken(getApplicationContext(), true);

            String method = "updatePushToken";
            invokeFlutterMethod(method, arguments);
        }


        @Override
        public void onUrgentNoticeEvent() throws RemoteException, IllegalArgumentException{
            Log.i(TAG, "onUrgentNoticeEvent begin post runnable");
            String method = "urgentNoticeEvent";
            Map<String, Object> arguments = new HashMap<String, Object>();
            invokeFlutterMethod(method, arguments);
        }

        @Override
        public void onAwakenNoticeEvent() {
            String method = "awakenNoticeEvent";
            Map<String, Object> arguments = new HashMap<String, Object>();
            invokeFlutterMethod(method, arguments);
        }

        @Override
        public void onConflict() throws RemoteException, IllegalArgumentException {
            Log.i(TAG, "onConflict");
            Map<String, Object> arguments = new HashMap<String, Object>();

            // Same refresh flag as updatePushToken, so the next push config asks for a new token.
            LocalConfigs.setNeedRefreshToken(getApplicationContext(), true);

            String method = "conflictEvent";
            invokeFlutterMethod(method, arguments);
        }

        @Override
        public void onBlackBoxEvent(String uploadDir) throws RemoteException, IllegalArgumentException {
            Log.i(TAG, "onBlackBoxEvent");
            Map<String, Object> arguments = new HashMap<String, Object>();
            arguments.put("uploadDir", uploadDir);

            String method = "blackBoxEvent";
            invokeFlutterMethod(method, arguments);
        }

        // Returns true unconditionally, so any reply shows the binding is live.
        @Override
        public boolean isActive() throws RemoteException {
            return true;
        }

    };

    @Override
    public IBinder onBind(Intent intent) {
        Log.i(TAG , "onBind");
        return mBinder;
    }

    /**
     * Explicit intent for the activity class named in mUserExtraConfig, with SINGLE_TOP so an
     * instance already on top receives it instead of a new one, plus the boolean extra
     * StartupForIncomingCall.
     */
    public static Intent getIncomingCallIntent(Context context) {
        Intent  notificationIntent = new Intent();

        String pkgName = context.getPackageName();

        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        notificationIntent.putExtra("StartupForIncomingCall", true);
        notificationIntent.setClassName(pkgName, mUserExtraConfig.getMainActivityClassName());
        Log.i(TAG, "getIncomingCallIntent pkgName:" + pkgName + ", className:" + mUserExtraConfig.getMainActivityClassName());

        return notificationIntent;
    }

    /**
     * The millisecond clock is cast to int, so the request code wraps and may be negative; two
     * calls in the same millisecond share one PendingIntent, and FLAG_UPDATE_CURRENT replaces its
     * extras.
     */
    public static PendingIntent getPendingIntent(Context context, Intent intent) {
        // 必须修改requestCode参数: 参考Intent.filterEquals, 各属性都相同的Intent, 获取的PendingIntent是同一个
        return PendingIntent.getActivity(context, (int)System.currentTimeMillis(), intent,
                PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Visible needs both foreground and an unlocked keyguard; for example, foreground with the
     * lock screen showing returns false.
     */
    public static boolean isAppVisible(Context context) {
        KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
        boolean isLocked = km.isKeyguardLocked();
        return mRunningOnForeground && !isLocked;
    }

    /**
     * START_NOT_STICKY: if the process is killed after a start call, the system does not recreate
     * the service on its own.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
