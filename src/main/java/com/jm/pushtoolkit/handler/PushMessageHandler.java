/*
 * Turns push events into local effects. On initialize it binds to CoreService and keeps the
 * returned ICommunication binder, then forwards call, notice, conflict, token and diagnostic
 * events to it. A message push becomes a launcher badge count, an optional ringtone and vibration
 * driven by the JSON user extra from the push core, and a notification posted through
 * GzbNotificationUtil. A per-tag map of the newest timestamp already shown keeps late arrivals
 * from replacing newer notifications. When a forwarded call fails, several handlers relaunch the
 * app at its launch activity.
 */
package com.jm.pushtoolkit.handler;

import android.app.KeyguardManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.jiahe.gzb.logger.Log;
import com.velreren.push_plugin.CoreService;
import com.velreren.push_plugin.R;
import com.jm.gzb.ICommunication;
import com.jm.pushtoolkit.entity.PushContent;
import com.jm.pushtoolkit.entity.PushUserExtra;
import com.jm.pushtoolkit.entity.Sound;
import com.jm.pushtoolkit.utils.GzbAlertUtil;
import com.jm.pushtoolkit.utils.GzbNotificationUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import me.leolin.shortcutbadger.ShortcutBadger;

@SuppressWarnings("all")
public class PushMessageHandler extends AbstractPushHandler {

    private static final String TAG = "PushMessageHandler";

    /**
     * Set in onServiceConnected and cleared in onServiceDisconnected, so it is null until the bind
     * completes; every use sits in a try block where the resulting NullPointerException is caught.
     */
    private ICommunication mCommunication;
    /**
     * Held so shutdown can unbind the same connection; null before initialize and after shutdown.
     */
    private ServiceConnection mConnection;
    /**
     * Maps each notification tag to the createTimestamp of the last message posted under it;
     * handleNotification uses it to drop older messages.
     */
    private Map<String, Long> mSessionsMap = new ConcurrentHashMap<>();

    public PushMessageHandler(String name) {
        super(name);
    }

    @Override
    public void initialize() {
        bindService();
    }

    @Override
    public void shutdown() {
        try {
            // The guard turns a second shutdown, or one without a prior bind, into a no-op;
            // clearing the field stops a repeat unbind of the same connection.
            if (mConnection != null) {
                Log.d(TAG, "unbindService: ");
                getPushCore().getContext().unbindService(mConnection);
                mConnection = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "e:" + e.getMessage());
        }
    }

    private void wakeUpAndUnlock(Context context) {
        try {
            KeyguardManager km = (KeyguardManager) context.getSystemService(Context.KEYGUARD_SERVICE);
            km.newKeyguardLock("unLock").disableKeyguard();
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            boolean screenOff = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH ? !pm.isInteractive() : !pm.isScreenOn();
            if (screenOff) {
                //点亮屏幕
                PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP | PowerManager.SCREEN_DIM_WAKE_LOCK, "bright");
                wakeLock.acquire();
                wakeLock.release();
            }
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT WAKE UP AN UNLOCK:" + e);
        }
    }

    @Override
    public void handleNotification(String base, String messageContent, int badge, String notificationTag, String messageId, String createTime, String senderId, String messageType, String sound, long createTimestamp) {

        Bundle extras = new Bundle();
        extras.putString("base", base);
        extras.putString("com.jiahe.gzb.service.extra.CHAT_WITH_NAME", getPushCore().getContext().getResources().getString(R.string.workbal));
        extras.putString("com.jiahe.gzb.service.extra.LAST_MESSAGE_CONTENT", messageContent);
        extras.putString("com.jiahe.gzb.service.extra.NOTIFICATION_TAG", notificationTag);
        extras.putString("com.jiahe.gzb.service.extra.MESSAGE_COUNT", String.valueOf(badge));

        // The badge is applied here for every manufacturer except the one named in the check; a
        // failure only logs.
        if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {//小米设备不在此设置角标
            try {
                ShortcutBadger.applyCount(getPushCore().getContext(), badge);
            } catch (Exception e) {
                Log.e(TAG, "can not parse badge:" + badge + ", error:" + e);
            }
        }

        PushUserExtra pushUserExtra = new PushUserExtra();
        String userExtra = getPushCore().getUserExtra();
        try {
            // If parsing throws or no extra was set, the default PushUserExtra is kept.
            pushUserExtra = JSON.parseObject(userExtra, PushUserExtra.class);
            // A null result is replaced by defaults, so the flag reads below never see null.
            if (pushUserExtra == null) pushUserExtra = new PushUserExtra();
        } catch (Exception e) {
            Log.e(TAG, "can not parse user extra:" + e);
        }

        boolean showMessageAfterSend = true;
        boolean isOnCall = false;
        // If the binder is missing or a remote call fails, showMessageAfterSend is forced back to
        // true and isOnCall keeps false unless its call already returned. LAUNCH_CLASS_NAME is
        // then left out of the extras.
        try {
            showMessageAfterSend = !mCommunication.isForeground();
            isOnCall = mCommunication.isOnCall();
            extras.putString("com.jiahe.gzb.service.extra.LAUNCH_CLASS_NAME", pushUserExtra.getMainActivityClassName());
        } catch (Exception e) {
            e.printStackTrace();
            showMessageAfterSend = true;
        }

        // The badge has already been applied at this point, so an empty message still updates the
        // count while skipping sound and notification.
        if (TextUtils.isEmpty(messageContent)) {
            return;
        }

        // A tone plays only for a named sound other than NONE, while no app call is active and the
        // app is not in the foreground; the system call state is checked separately below.
        boolean needPlayTone = !TextUtils.isEmpty(sound) && !Sound.NONE.getName().equals(sound) && !isOnCall && showMessageAfterSend;
        //播放声音
        if (needPlayTone && !isPhoneCallTalking(getPushCore().getContext())) {
            if (pushUserExtra.isNewMessageHasSound()) {
                GzbAlertUtil.playNewMsgRingtone(getPushCore().getContext());
            }
            if (pushUserExtra.isNewMessageHasVibrate()) {
                GzbAlertUtil.playNewMsgVibrate(getPushCore().getContext());
            }
        }

        // A locked screen posts the notification even when the app is in the foreground.
        KeyguardManager km = (KeyguardManager) getPushCore().getContext().getSystemService(Context.KEYGUARD_SERVICE);
        boolean screenLocked = km.inKeyguardRestrictedInputMode();
        if (showMessageAfterSend || screenLocked) {
            //该通知标签的消息时间戳比mSessionsMap中存储的旧，则不予处理
            if (mSessionsMap.get(notificationTag) != null && (mSessionsMap.get(notificationTag) > createTimestamp)) {
                Log.w(TAG, "the new msg timestamp:" + createTimestamp + " < the old one:" + String.valueOf(mSessionsMap.get(notificationTag)));
                return;
            }
            mSessionsMap.put(notificationTag, createTimestamp);
            GzbNotificationUtil.startActionPushNotification(getPushCore().getContext(), extras);
        }
    }

    @Override
    public void handleClearNotification(List<PushContent.Message.ExtraItem> extras) {

        // Each item cancels the new-message notification keyed by its sender id; in this branch
        // the badge is left unchanged.
        if (extras != null && extras.size() > 0) {
            //处理要清除某个id的消息通知
            for (PushContent.Message.ExtraItem extra : extras) {
                GzbNotificationUtil.cancelNotification(getPushCore().getContext(), extra.getFromId(), GzbNotificationUtil.NOTIFICATION_ID_REMIND_NEW_MESSAGE);
            }
        } else {
            //没有传id或者不包含id则清除所有通知
            if (!Build.MANUFACTURER.equalsIgnoreCase("xiaomi")) {//小米设备不在此设置角标
                ShortcutBadger.applyCount(getPushCore().getContext(), 0);
            }
            GzbNotificationUtil.cancelActionPushNotification(getPushCore().getContext());
        }
    }

    @Override
    public void handleCallEvent(String callId, String callType, String sdkAddress, String did, String caller) {
        try {
            Log.d(TAG, "call event start");
            // On failure, including an unbound service, the app is relaunched through
            // gotoSplashActivity with isLogout false.
            mCommunication.onCallEvent(callId, callType, sdkAddress, did, caller);
            Log.d(TAG, "call event end");
        } catch (Exception e) {
            Log.e(TAG, "onMessage " + e);
            gotoSplashActivity(getPushCore().getContext(), false);
        }
    }

    @Override
    public void handleCallStopEvent(String callId) {
        try {
            Log.d(TAG, "handleCallStopEvent start, callId:" + callId);
            mCommunication.onCallStopEvent(callId);
            Log.d(TAG, "handleCallStopEvent end");
        } catch (Exception e) {
            // Unlike handleCallEvent, a failed stop is only logged and does not relaunch the app.
            Log.e(TAG, "handleCallStopEvent failed", e);
        }
    }

    @Override
    public void handleUrgentNoticeEvent() {
        PowerManager pm = (PowerManager) getPushCore().getContext().getSystemService(Context.POWER_SERVICE);
        // The partial wake lock keeps the CPU running while the binder call is made; the 30 * 1000
        // ms timeout (30 s) releases it on its own, as no explicit release follows.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "callEventWakeLock");
        wakeLock.acquire(30 * 1000);
        try {
            Log.d(TAG, "urgent notice event start");
            mCommunication.onUrgentNoticeEvent();
            Log.d(TAG, "urgent notice event end");
        } catch (Exception e) {
            Log.e(TAG, "onMessage " + e);
            gotoSplashActivity(getPushCore().getContext(), false);
        }
    }

    @Override
    public void handleAwakenNoticeEvent() {
        PowerManager pm = (PowerManager) getPushCore().getContext().getSystemService(Context.POWER_SERVICE);
        // Same timed 30 s partial wake lock as handleUrgentNoticeEvent, under its own tag.
        PowerManager.WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "handleAwakenNoticeEvent");
        wakeLock.acquire(30 * 1000);
        try {
            Log.d(TAG, "handleAwakenNoticeEvent start");
            mCommunication.onAwakenNoticeEvent();
            Log.d(TAG, "handleAwakenNoticeEvent end");
        } catch (Exception e) {
            Log.e(TAG, "onMessage " + e);
            gotoSplashActivity(getPushCore().getContext(), false);
        }
    }

    @Override
    public void handleOffline(String messageContent, String notificationTag, String messageId, String sound, long createTimestamp) {

        // An offline message without a playable sound is dropped entirely, with no notification.
        boolean needPlayTone = !TextUtils.isEmpty(sound) && !Sound.NONE.getName().equals(sound);
        if (!needPlayTone) {
            return;
        }

        Bundle extras = new Bundle();
        extras.putString("com.jiahe.gzb.service.extra.CHAT_WITH_NAME", getPushCore().getContext().getResources().getString(R.string.workbal));
        extras.putString("com.jiahe.gzb.service.extra.LAST_MESSAGE_CONTENT", messageContent);
        extras.putString("com.jiahe.gzb.service.extra.NOTIFICATION_TAG", notificationTag);
        // Unlike handleNotification, there is no badge, foreground, call-state or timestamp check:
        // the notification is always posted, and the tone then follows the user extra flags alone.
        GzbNotificationUtil.startActionPushNotification(getPushCore().getContext(), extras);

        PushUserExtra pushUserExtra = new PushUserExtra();
        String userExtra = getPushCore().getUserExtra();
        try {
            pushUserExtra = JSON.parseObject(userExtra, PushUserExtra.class);
            if (pushUserExtra == null) pushUserExtra = new PushUserExtra();
        } catch (Exception e) {
            Log.e(TAG, "can not parse user extra:" + e);
        }
        if (pushUserExtra.isNewMessageHasSound()) {
            GzbAlertUtil.playNewMsgRingtone(getPushCore().getContext());
        }
        if (pushUserExtra.isNewMessageHasVibrate()) {
            GzbAlertUtil.playNewMsgVibrate(getPushCore().getContext());
        }
    }

    @Override
    public void handlePushTokenInvalid() {
        try {
            mCommunication.updatePushToken();
        } catch (RemoteException | NullPointerException re) {
            gotoSplashActivity(getPushCore().getContext(), false);
        } catch (Exception e) {
            Log.e(TAG, " can not process push token invalid event." + e);
        }
    }

    @Override
    public void handleConflict() {
        try {
            mCommunication.onConflict();
        } catch (Exception e) {
            Log.e(TAG, " can not process conflict event." + e);
        }
    }

    @Override
    public void handleBlackBoxEvent(String blackBoxData) {
        try {
            mCommunication.onBlackBoxEvent(blackBoxData);
        } catch (Exception e) {
            Log.e(TAG, " can not process handleBlackBoxEvent event." + e);
        }
    }

    private void bindService() {
        try {
            Log.i(TAG, "Bind CoreService");
            // Callbacks arrive after bindService returns, so mCommunication stays null until
            // onServiceConnected runs.
            mConnection = new ServiceConnection() {

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    Log.d(TAG, "onServiceConnected");
                    mCommunication = ICommunication.Stub.asInterface(service);
                }

                @Override
                public void onServiceDisconnected(ComponentName name) {
                    Log.e(TAG, "onServiceDisconnected");
                    mCommunication = null;
                }
            };

            Intent coreService = new Intent(getPushCore().getContext(), CoreService.class);
            // BIND_AUTO_CREATE starts CoreService if it is not already running.
            getPushCore().getContext().bindService(coreService, mConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception e) {
            Log.e(TAG, "can not bindService:" + e);
        }
    }

    private static void gotoSplashActivity(Context context, boolean isLogout) {
        String packageName = context.getApplicationContext().getPackageName();
        // This is the launch intent of the app's own package; NEW_TASK with CLEAR_TASK starts it
        // in a fresh task, dropping any activities already on the stack.
        Intent intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(packageName);
        intent.putExtra("IS_LOGOUT", isLogout);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // Request code 0 and no flags; send() runs the launch, and any failure is logged rather
        // than thrown.
        PendingIntent mPI = PendingIntent.getActivity(context, 0, intent, 0);
        try {
            mPI.send();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "err on send pending intent " + e);
        }
    }

    public static boolean isPhoneCallTalking(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(context.TELEPHONY_SERVICE);
            int callState = tm.getCallState();
            Log.i(TAG, "phone call talking state:" + callState);
            // Ringing and off-hook both count as talking; any exception, such as a missing
            // telephony service, returns false.
            return callState != TelephonyManager.CALL_STATE_IDLE;
        } catch (Exception e) {
            Log.e(TAG, "get is gsm talking failed.", e);
        }
        return false;
    }
}
