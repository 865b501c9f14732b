/*
 * Posts and cancels the app's chat message notifications and its incoming call or meeting
 * notifications through NotificationManager. The Intents built in the public methods are never
 * dispatched; they only carry the action and extras into the private handlers, which run in the
 * caller's thread. A push goes from startActionPushNotification through
 * handleActionPushNotification, which adds the lock screen text. It then reaches
 * issuePushNotification, which hands a runnable keyed by the notification tag to
 * GzbAlertUtil.avoidRunHighFrequency, and that runnable calls buildAndSendNotification. Cancels go
 * through handleActionCancel keyed the same way. The static inComingCallNameTemp is shared between
 * buildCallNotification and the cancel methods, which reset it.
 */
package com.jm.gzb.service.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velreren.gzb.utils.AndroidVersion;
import com.jm.gzb.R;
import com.jm.gzb.data.UserConfigs;
import com.jm.gzb.notification.NotificationChannelsUtils;
import com.jm.pushtoolkit.utils.GzbAlertUtil;

public class GzbNotificationService {


    public final static String PRIMARY_CHANNEL = "default";
    /**
     * Only labels the carrier intent; handleActionCancel never checks the action.
     */
    private static final String ACTION_CANCEL = "com.jiahe.gzb.service.action.CANCEL";
    public final static String ACTION_PUSH_NOTIFICATION = "com.jiahe.gzb.service.action.PUSH_NOTIFICATION";
    // Extra information in the Intent
    private static final String EXTRA_CANCEL_WHICH_NOTIFICATION_ID = "com.jiahe.gzb.service.extra.CANCEL_WHICH_NOTIFICATION_ID";
    private static final String TAG = "GzbNotificationService";
    public final static String EXTRA_LAUNCH_CLASS_NAME = "com.jiahe.gzb.service.extra.LAUNCH_CLASS_NAME";
    public final static String EXTRA_CHAT_WITH_NAME = "com.jiahe.gzb.service.extra.CHAT_WITH_NAME";
    public final static String EXTRA_LAST_MESSAGE_CONTENT = "com.jiahe.gzb.service.extra.LAST_MESSAGE_CONTENT";
    public final static String EXTRA_MESSAGE_COUNT = "com.jiahe.gzb.service.extra.MESSAGE_COUNT";
    public final static String EXTRA_NOTIFICATION_TAG = "com.jiahe.gzb.service.extra.NOTIFICATION_TAG";
    public final static String EXTRA_NOTIFICATION_PRIVATE_TEXT = "com.jiahe.gzb.service.extra.NOTIFICATION_PRIVATE_TEXT";
    public final static String EXTRA_NOTIFICATION_SOUND = "com.jiahe.gzb.service.extra.NOTIFICATION_SOUND";
    public final static String EXTRA_NOTIFICATION_VIBRATE = "com.jiahe.gzb.service.extra.NOTIFICATION_VIBRATE";
    /**
     * Resource ids serve as notification ids. Every message notification uses this one id and is
     * told apart only by its tag.
     */
    public final static Integer NOTIFICATION_ID_REMIND_NEW_MESSAGE = R.id.tag_id_for_remind_new_message;
    public final static Integer NOTIFICATION_ID_INCOMINGCALL = R.id.tag_id_for_incomingcall;
    /**
     * Read by buildCallNotification to fill the call text; this class itself only ever resets it
     * to an empty string.
     */
    public static String inComingCallNameTemp;

    /**
     * @param context
     * @param bundle  参数
     */
    public static void startActionPushNotification(Context context, Bundle bundle) {
        try {
            Intent intent = new Intent(context, GzbNotificationService.class);
            intent.setAction(ACTION_PUSH_NOTIFICATION);
            intent.putExtras(bundle);
            // Handled right away in the caller's thread; nothing here reaches the system as an
            // Intent.
            handleActionPushNotification(context, intent);

        } catch (Exception e) {
            android.util.Log.e(TAG, "can not start action push notification:" + e);
        }
    }

    /**
     * Builds the launch intent and posts the message notification, debounced per notification tag.
     */
    private static void issuePushNotification(final Context context, final Bundle bundle) {


        Runnable r = new Runnable() {
            @Override
            public void run() {

                Intent resultIntent;
                String pckName = context.getApplicationContext().getPackageName();
                // With no launch class, the app's own launch intent is used with NEW_TASK and
                // CLEAR_TASK, which rebuilds the task. With a class name, an explicit component
                // intent without flags is built instead.
                if (TextUtils.isEmpty(bundle.getString(EXTRA_LAUNCH_CLASS_NAME, ""))) {
                    resultIntent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(pckName);
                    resultIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    resultIntent = new Intent();
                    resultIntent.setClassName(pckName, bundle.getString(EXTRA_LAUNCH_CLASS_NAME, ""));
                }
                // Lets the launched activity see that it was opened from a push notification.
                resultIntent.putExtra("push_type", "push_notification");

                // When the user has turned off message digests, the runnable ends here and nothing
                // is posted.
                if (UserConfigs.getShowMsgDigest(context.getApplicationContext())) {
                    buildAndSendNotification(context, bundle, resultIntent);
                }


            }
        };
        // The debounce key is the notification tag, or the empty string when the bundle carries
        // none.
        GzbAlertUtil.avoidRunHighFrequency(r, bundle.getString(EXTRA_NOTIFICATION_TAG, ""), GzbAlertUtil.DEFAULT_DELAY_MILLIS, GzbAlertUtil.DEFAULT_DELAY_MILLIS);


    }

    /**
     * 构建通知
     *
     * @param context
     * @param bundle
     * @param resultIntent
     */
    private static void buildAndSendNotification(Context context, Bundle bundle, Intent resultIntent) {
        android.util.Log.d(TAG, "buildAndSendNotification");
        NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The current time cast to int gives each post a different request code, so a new
        // PendingIntent is made rather than an earlier one being matched and reused.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(context.getApplicationContext(), (int) System.currentTimeMillis(), resultIntent, 0);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, the builder is replaced by one bound to the legacy message channel;
            // setChannelId below sets the same channel on every level.
            builder = new NotificationCompat.Builder(context.getApplicationContext(), NotificationChannelsUtils.LEGACY_MESSAGE_CHANNEL);
        }
        // Auto-cancel on tap is set on every API level.
        builder.setAutoCancel(true);
        // Falls back to "User" and "Content" when the name or message extra is missing; the
        // message text is also used as the ticker.
        builder.setSmallIcon(getSmallIconResId()).setContentTitle(bundle.getString(EXTRA_CHAT_WITH_NAME, "User")).setContentText(bundle.getCharSequence(EXTRA_LAST_MESSAGE_CONTENT, "Content")).setTicker(bundle.getCharSequence(EXTRA_LAST_MESSAGE_CONTENT, "Content")).setLargeIcon(getLargeIconBitmap(context)).setContentIntent(resultPendingIntent).setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_MESSAGE).setChannelId(NotificationChannelsUtils.LEGACY_MESSAGE_CHANNEL);

        // The sound and vibrate extras are not read. The notification is built without sound and
        // with a vibration pattern that holds only a zero delay.
        builder.setVibrate(new long[] { 0 });
        builder.setSound(null);

        // Set notification LED blinking mode
        builder.setLights(Color.GREEN, 300, 100);
        // Set notification in lock screen
        NotificationCompat.Builder builderPublicVersion = new NotificationCompat.Builder(context);
        // The lock screen copy shows the app title and the private text added in
        // handleActionPushNotification, or an empty string when that text is absent.
        builderPublicVersion.setSmallIcon(getSmallIconResId())
                .setContentTitle(getContentTitle(context))
                .setContentText(bundle.getString(EXTRA_NOTIFICATION_PRIVATE_TEXT, ""))
                .setLargeIcon(getLargeIconBitmap(context));
        // VISIBILITY_PRIVATE makes a secure lock screen show the public version above instead of
        // the chat name and message.
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE).setPublicVersion(builderPublicVersion.build());
        try {
            Notification n = builder.build();
            // Tag plus the fixed id means each chat tag keeps one notification, and a new message
            // with the same tag replaces the earlier one.
            mNotifyMgr.notify(bundle.getString(EXTRA_NOTIFICATION_TAG, ""),
                    NOTIFICATION_ID_REMIND_NEW_MESSAGE,
                    n);
        } catch (Exception e) {
            android.util.Log.e(TAG, "buildAndSendNotification failed.", e);
        }
    }


    /**
     * Posts the ongoing full-screen incoming call notification.
     *
     * @param context Any Context instance.
     * @param type 0 来电, 其他为会议邀请
     */
    public static void buildCallNotification(Context context, int type, PendingIntent resultPendingIntent) {
        // A type of 0 selects the call text and call icon; any other value selects the meeting
        // invite text and meeting icon.
        android.util.Log.d(TAG, "buildCallNotification");
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationChannelsUtils.LEGACY_MESSAGE_CHANNEL);
        } else {

            builder = new NotificationCompat.Builder(context);
        }
        // The custom layout's text and right icon are filled in below from the type and the stored
        // caller name.
        RemoteViews notificationLayout = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_incomingcall);
        Log.e(TAG, "inComingCallNameTemp:"+inComingCallNameTemp);

        if (type == 0) {
            if (TextUtils.isEmpty(inComingCallNameTemp)) {
                notificationLayout.setTextViewText(R.id.textContent, context.getString(R.string.dial_number_invite_you_call, inComingCallNameTemp));
            }
            else {
                notificationLayout.setTextViewText(R.id.textContent, context.getString(R.string.dial_number_invite_you_call, inComingCallNameTemp));
            }
            notificationLayout.setImageViewResource(R.id.rightIcon, R.drawable.icon_notification_call);
        }    else {

            if (TextUtils.isEmpty(inComingCallNameTemp)) {
                notificationLayout.setTextViewText(R.id.textContent, context.getString(R.string.dial_number_invite_meeting_invite, inComingCallNameTemp));
            }
            else {
                notificationLayout.setTextViewText(R.id.textContent, context.getString(R.string.dial_number_invite_meeting_invite, inComingCallNameTemp));
            }
            notificationLayout.setImageViewResource(R.id.rightIcon, R.drawable.icon_notification_meet);
        }


        // Full-screen intent plus maximum priority shows the call at once, even over the lock
        // screen. Ongoing keeps it from being swiped away, and tapping opens the same
        // PendingIntent.
        builder.setSmallIcon(getSmallIconResId())
                .setContentTitle(context.getResources().getText(R.string.workbal))
                .setCustomContentView(notificationLayout)
                // Set notification in lock screen
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setChannelId(NotificationChannelsUtils.LEGACY_MESSAGE_CHANNEL)
                .setPriority(NotificationCompat.PRIORITY_MAX).setCategory(NotificationCompat.CATEGORY_CALL)
                /**
                 * 锁屏响应
                 */
                .setFullScreenIntent(resultPendingIntent, true)

                .setOngoing(true).setContentIntent(resultPendingIntent);
        try {
            Notification n = builder.build();
            NotificationManager mNotifyMgr;
            mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

            // Posted without a tag, unlike message notifications, so cancelComingCallNotification
            // can remove it by id alone.
            mNotifyMgr.notify(NOTIFICATION_ID_INCOMINGCALL,
                    n);

        } catch (Exception e) {
            android.util.Log.e(TAG, "buildCallNotification failed.", e);
        }
    }

    // --------------------------------------------- Handles action

    public static void cancelActionPushNotification(Context context) {
        // The intent has an id but no tag, so handleActionCancel takes the cancelAll path. That
        // removes every notification from the app, including a pending call notification.
        Log.e(TAG, "cancelActionPushNotification");
        try {
            Intent intent = new Intent(context, GzbNotificationService.class);
            intent.setAction(ACTION_CANCEL);
            intent.putExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, NOTIFICATION_ID_REMIND_NEW_MESSAGE.intValue());
            handleActionCancel(context, intent);
        } catch (Exception e) {
        }
        inComingCallNameTemp = "";
    }

    public static void cancelNotification(Context context, String notificationTag, int notificationTId) {
        Log.e(TAG, "cancelNotification");
        try {
            Intent intent = new Intent(context, GzbNotificationService.class);
            intent.setAction(ACTION_CANCEL);
            intent.putExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, notificationTId);
            intent.putExtra(EXTRA_NOTIFICATION_TAG, notificationTag);
            handleActionCancel(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "cancelNotification : e:" + e.getMessage());
        }
    }

    /**
     * Cancels the notification described by the intent's extras, debounced per tag.
     * Without a tag all notifications are cancelled.
     *
     * @param context
     */
    private final static void handleActionCancel(final Context context, final Intent intent) {

        // Read outside the runnable because it is needed both as the debounce key and for the
        // cancel; it is null when the intent carries no tag.
        String notificationTag = intent.getStringExtra(EXTRA_NOTIFICATION_TAG);
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "handleActionCancel:");
                final int notificationId = intent.getIntExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, -1);
                // A missing id defaults to -1, so an intent without one cancels nothing.
                if (notificationId > 0) {

                    Log.d(TAG, "notificationTag :" + notificationTag);
                    Log.d(TAG, "notificationId :" + notificationId);
                    NotificationManager mNotifyMgr = (NotificationManager) context
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // A null or empty tag clears all of the app's notifications, not only the
                    // given id.
                    if (TextUtils.isEmpty(notificationTag)) {
                        mNotifyMgr.cancelAll();
                    } else {
                        mNotifyMgr.cancel(notificationTag, notificationId);
                    }

                }else
                {
                    Log.e(TAG, "notificationId < 0");
                }
            }
        };
        GzbAlertUtil.avoidRunHighFrequency(r, notificationTag, GzbAlertUtil.DEFAULT_DELAY_MILLIS, GzbAlertUtil.DEFAULT_DELAY_MILLIS);


    }

    /**
     * Adds the lock screen text to the intent's extras and issues the push notification.
     *
     * @param context
     * @param intent
     */
    private static void handleActionPushNotification(Context context, Intent intent) {
        // Intent.getExtras returns a copy, so the private text is added to that copy and the
        // caller's bundle stays unchanged.
        Bundle bundle = intent.getExtras();
        String privateContentText = context
                .getApplicationContext()
                .getString(R.string.notification_private_text);
        bundle.putCharSequence(EXTRA_NOTIFICATION_PRIVATE_TEXT, privateContentText);
        issuePushNotification(context, bundle);
    }

    // --------------------------------------------- Helper methods

    @SuppressWarnings("deprecation")
    private static int getSmallIconResId() {
        int smallIconId;
        if (AndroidVersion.isLollipopOrHigher()) {
            smallIconId = R.mipmap.notification_small_icon_t;
        } else {
            smallIconId = R.mipmap.notification_small_icon_n;
        }
        // Brand names are compared case-insensitively. On Huawei or Honor devices at Lollipop or
        // above, the vector drawable replaces the mipmap chosen above.
        if (("HUAWEI".compareToIgnoreCase(Build.BRAND) == 0 || "HONOR".compareToIgnoreCase(Build.BRAND) == 0)
                && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {        //暂时先写死 下拉图标位置
            smallIconId = R.drawable.ic_notification_small_icon_svg;
        }
        return smallIconId;

    }

    private static Bitmap getLargeIconBitmap(Context context) {
        int largeIconId = R.mipmap.app_icon;
        // The bitmap is decoded again on every call, so each message notification decodes it
        // twice: once for the main view and once for the public version.
        Bitmap largeIconBitmap = BitmapFactory.decodeResource(
                context.getResources(), largeIconId);
        return largeIconBitmap;
    }

    private static String getContentTitle(Context context) {
        String title = context.getResources().getString(R.string.workbal);
        return title;
    }


    public static void cancelComingCallNotification(final Context context) {
        Runnable r = new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "cancelComingCallNotification():");

                NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotifyMgr.cancel(NOTIFICATION_ID_INCOMINGCALL);
            }
        };
        // The cancel runs later through the calling thread's looper, while the caller name below
        // is cleared right away.
        Handler handler = new Handler(Looper.myLooper());
        handler.post(r);
        inComingCallNameTemp = "";
    }
}
