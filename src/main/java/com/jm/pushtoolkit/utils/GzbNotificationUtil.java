/*
 * Posts and cancels the app's notifications: new-message pushes built from Bundle extras, and
 * ongoing full-screen call and urgent-notice notifications drawn from a custom layout. A push runs
 * startActionPushNotification, then handleActionPushNotification, which adds the lock-screen text,
 * then issuePushNotification, which picks the tap target and defers the posting through
 * GzbAlertUtil.avoidRunHighFrequency, then buildAndSendNotification. Cancel requests are wrapped
 * in an Intent the same way and handled in the same call. On Android O and later every
 * notification here uses GZB_CHANNEL, so NotificationChannelsUtils.createAllNotificationChannels
 * must have run first.
 */
package com.jm.pushtoolkit.utils;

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
import android.text.TextUtils;
import android.util.Log;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.velreren.push_plugin.R;

public class GzbNotificationUtil {
    private static final String TAG = "GzbNotificationUtil";
    /**
     * Notification ids are app resource ids, which are positive ints, so they pass the id > 0
     * check in handleActionCancel; message notifications are told apart by tag, while call and
     * urgent ones use no tag.
     */
    public static final Integer NOTIFICATION_ID_REMIND_NEW_MESSAGE = R.id.tag_id_for_remind_new_message;
    public static final Integer NOTIFICATION_ID_INCOMINGCALL = R.id.tag_id_for_incomingcall;
    public static final Integer NOTIFICATION_ID_URGENT_NOTICE = R.id.tag_id_for_urgentnotice;

    /**
     * Keys for Intent actions and Bundle extras; callers put the push's values under the EXTRA_*
     * keys in the Bundle given to startActionPushNotification.
     */
    public static final String ACTION_PUSH_NOTIFICATION = "com.jiahe.gzb.service.action.PUSH_NOTIFICATION";
    public static final String EXTRA_LAUNCH_CLASS_NAME = "com.jiahe.gzb.service.extra.LAUNCH_CLASS_NAME";
    public static final String EXTRA_NOTIFICATION_VIBRATE = "com.jiahe.gzb.service.extra.NOTIFICATION_VIBRATE";
    public static final String EXTRA_NOTIFICATION_PRIVATE_TEXT = "com.jiahe.gzb.service.extra.NOTIFICATION_PRIVATE_TEXT";

    public static final String EXTRA_NOTIFICATION_SOUND = "com.jiahe.gzb.service.extra.NOTIFICATION_SOUND";
    public static final String EXTRA_LAST_MESSAGE_CONTENT = "com.jiahe.gzb.service.extra.LAST_MESSAGE_CONTENT";
    public static final String EXTRA_MESSAGE_COUNT = "com.jiahe.gzb.service.extra.MESSAGE_COUNT";
    public static final String EXTRA_CHAT_WITH_NAME = "com.jiahe.gzb.service.extra.CHAT_WITH_NAME";
    public static final String EXTRA_NOTIFICATION_TAG = "com.jiahe.gzb.service.extra.NOTIFICATION_TAG";
    private static final String ACTION_CANCEL = "com.jiahe.gzb.service.action.CANCEL";
    private static final String EXTRA_CANCEL_WHICH_NOTIFICATION_ID = "com.jiahe.gzb.service.extra.CANCEL_WHICH_NOTIFICATION_ID";

    /**
     * Copies the caller's Bundle into an Intent and reads it back from there; any exception on the
     * way is logged and not rethrown.
     */
    public static void startActionPushNotification(Context context, Bundle bundle) {

        try {
            Intent intent = new Intent(context, GzbNotificationUtil.class);
            intent.setAction(ACTION_PUSH_NOTIFICATION);
            intent.putExtras(bundle);
            handleActionPushNotification(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "can not start action push notification:" + e);
        }
    }

    private static void issuePushNotification(final Context context, final Bundle bundle) {
        // The posting runs inside a Runnable handed to GzbAlertUtil.avoidRunHighFrequency, keyed
        // by the notification tag (empty when none) and given DEFAULT_DELAY_MILLIS for both time
        // arguments.
        GzbAlertUtil.avoidRunHighFrequency(new Runnable() {
            @Override
            public void run() {
                String packageName = context.getApplicationContext().getPackageName();
                Intent intent;
                // With no launch class name, tapping opens the app's launcher activity; NEW_TASK
                // with CLEAR_TASK starts it in a fresh task, ending any activities already open.
                if (TextUtils.isEmpty(bundle.getString(EXTRA_LAUNCH_CLASS_NAME, ""))) {
                    intent = context.getApplicationContext().getPackageManager().getLaunchIntentForPackage(
                            packageName);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                } else {
                    // With a launch class name, the intent targets that activity inside this
                    // package and carries every push extra, so the activity can read the same
                    // keys.
                    intent = new Intent();
                    intent.setClassName(packageName, bundle.getString(EXTRA_LAUNCH_CLASS_NAME, ""));
                    intent.putExtras(bundle);
                    intent.setAction("issuePushNotification");
                }
                buildAndSendNotification(context, bundle, intent);
            }
        }, bundle.getString(EXTRA_NOTIFICATION_TAG, ""), GzbAlertUtil.DEFAULT_DELAY_MILLIS, GzbAlertUtil.DEFAULT_DELAY_MILLIS);
    }

    private static void buildAndSendNotification(Context context, Bundle bundle, Intent resultIntent) {
        Log.d(TAG, "buildAndSendNotification");
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // The request code is the current time in milliseconds cut to int (low 32 bits, possibly
        // negative), so each push gets its own PendingIntent instead of matching an earlier one
        // with flags 0.
        PendingIntent resultPendingIntent = PendingIntent
                .getActivity(context.getApplicationContext(),
                        (int) System.currentTimeMillis(), resultIntent, 0);
        // Before O the builder has no channel. On O and later it is replaced by a channel builder.
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context.getApplicationContext(), NotificationChannelsUtils.GZB_CHANNEL);
        }
        builder.setAutoCancel(true);
        // Missing extras fall back to "User" for the title and "Content" for the text and ticker.
        builder.setSmallIcon(getSmallIconResId())
                .setContentTitle(bundle.getString(EXTRA_CHAT_WITH_NAME, "User"))
                .setContentText(bundle.getCharSequence(EXTRA_LAST_MESSAGE_CONTENT, "Content"))
                .setTicker(bundle.getCharSequence(EXTRA_LAST_MESSAGE_CONTENT, "Content"))
                .setLargeIcon(getLargeIconBitmap(context))
                .setContentIntent(resultPendingIntent)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_MESSAGE);
        // A one-entry pattern of zero and a null sound keep the notification silent on versions
        // that read these builder settings; green lights blink 300 ms on, 100 ms off.
        builder.setVibrate(new long[]{0});
        builder.setSound(null);
        builder.setLights(Color.GREEN, 300, 100);
        // The public version replaces the notification on a secure lock screen: its title is the
        // app string and its text is the one handleActionPushNotification stores, so the chat name
        // and content stay hidden.
        NotificationCompat.Builder publicVersionBuilder = new NotificationCompat.Builder(context)
                .setSmallIcon(getSmallIconResId())
                .setContentTitle(getContentTitle(context))
                .setContentText(bundle.getString(EXTRA_NOTIFICATION_PRIVATE_TEXT, ""))
                .setLargeIcon(getLargeIconBitmap(context));
        builder.setVisibility(Notification.VISIBILITY_PRIVATE)
                .setPublicVersion(publicVersionBuilder.build());
        Notification notification = builder.build();
        // Posted as tag plus fixed id: a push with the same tag replaces the earlier one,
        // different tags stay side by side, and a missing tag becomes the empty string.
        manager.notify(bundle.getString(EXTRA_NOTIFICATION_TAG, ""),
                NOTIFICATION_ID_REMIND_NEW_MESSAGE, notification);

    }

    /**
     * Cancels by id with no tag, which matches the call notification because buildCallNotification
     * also posts it without a tag.
     */
    public static void cancelComingCallNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID_INCOMINGCALL);
    }

    /**
     * Builds the incoming-call notification but does not post it. A mCallType of 0 gets the
     * video-call text and icon; any other value gets the meeting text and icon.
     */
    public static Notification getCallNotification(Context context, int mCallType, String title, PendingIntent resultPendingIntent) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationChannelsUtils.GZB_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_incomingcall);
        if (mCallType == 0) {
            // An empty or null title falls back to the format string filled with an empty
            // argument.
            if (TextUtils.isEmpty(title)) {
                remoteViews.setTextViewText(R.id.textContent,
                        context.getString(R.string.videocall_invite, ""));
            } else {
                remoteViews.setTextViewText(R.id.textContent, title);
            }
            remoteViews.setImageViewResource(R.id.rightIcon, R.drawable.icon_notification_call);
        } else {
            if (TextUtils.isEmpty(title)) {
                remoteViews.setTextViewText(R.id.textContent,
                        context.getString(R.string.meeting_invite, ""));
            } else {
                remoteViews.setTextViewText(R.id.textContent, title);
            }
            remoteViews.setImageViewResource(R.id.rightIcon, R.drawable.icon_notification_meet);
        }

        // Ongoing with a full-screen intent, so it stays until cancelled by code, here through
        // cancelComingCallNotification.
        builder.setSmallIcon(getSmallIconResId())
                .setContentTitle(context.getResources().getText(R.string.workbal))
                .setCustomContentView(remoteViews)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(resultPendingIntent, true)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);
        return builder.build();
    }

    public static void buildCallNotification(Context context, int mCallType, String title, PendingIntent resultPendingIntent) {
        Log.d(TAG, "buildCallNotification title:" + title);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = getCallNotification(context, mCallType, title, resultPendingIntent);
        manager.notify(NOTIFICATION_ID_INCOMINGCALL, notification);

    }

    /**
     * Posts the urgent notice with the incoming-call layout; an empty title is replaced by a fixed
     * prompt.
     */
    public static void buildUrgentNotification(Context context, String title, PendingIntent resultPendingIntent) {
        Log.d(TAG, "buildShowUrgentNotification");
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder = new NotificationCompat.Builder(context, NotificationChannelsUtils.GZB_CHANNEL);
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        RemoteViews remoteViews = new RemoteViews(context.getApplicationContext().getPackageName(), R.layout.notification_incomingcall);
        if (TextUtils.isEmpty(title)) {
            remoteViews.setTextViewText(R.id.textContent,
                    "你有一条应急通知，请点击查看");
        } else {
            remoteViews.setTextViewText(R.id.textContent, title);
        }

        // setChannelId is also set on the pre-O builder, where NotificationCompat ignores it.
        builder.setSmallIcon(getSmallIconResId())
                .setContentTitle(context.getResources().getText(R.string.workbal))
                .setCustomContentView(remoteViews)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .setChannelId(NotificationChannelsUtils.GZB_CHANNEL)
                .setPriority(Notification.PRIORITY_MAX)
                .setCategory(Notification.CATEGORY_CALL)
                .setFullScreenIntent(resultPendingIntent, true)
                .setOngoing(true)
                .setContentIntent(resultPendingIntent);
        // Failures while building or posting are logged instead of thrown to the caller.
        try {
            Notification notification = builder.build();
            NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            mNotificationManager.notify(NOTIFICATION_ID_URGENT_NOTICE, notification);
        } catch (Exception e) {
            Log.e(TAG, "buildCallNotification failed.", e);
        }

    }

    public static void cancelUrgentNotification(Context context) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(NOTIFICATION_ID_URGENT_NOTICE);
    }


    /**
     * Passes no tag, so handleActionCancel takes its empty-tag branch and cancels all of the app's
     * notifications, not only the new-message one; exceptions are swallowed.
     */
    public static void cancelActionPushNotification(Context context) {
        Log.e(TAG, "cancelActionPushNotification");
        try {
            Intent intent = new Intent(context, GzbNotificationUtil.class);
            intent.setAction(ACTION_CANCEL);
            intent.putExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, NOTIFICATION_ID_REMIND_NEW_MESSAGE.intValue());
            handleActionCancel(context, intent);
        } catch (Exception e) {
        }
    }

    /**
     * A null or empty tag cancels all of the app's notifications; otherwise only the tag and id
     * pair is cancelled.
     */
    public static void cancelNotification(Context context, String notificationTag, int notificationId) {
        Log.e(TAG, "cancelNotification");
        try {
            Intent intent = new Intent(context, GzbNotificationUtil.class);
            intent.setAction(ACTION_CANCEL);
            intent.putExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, notificationId);
            intent.putExtra(EXTRA_NOTIFICATION_TAG, notificationTag);
            handleActionCancel(context, intent);
        } catch (Exception e) {
            Log.e(TAG, "cancelNotification : e:" + e.getMessage());
        }
    }

    /**
     * The tag is read before deferring because it also keys the GzbAlertUtil call; the id is read
     * inside the Runnable, where a missing extra gives -1.
     */
    private static final void handleActionCancel(final Context context, final Intent intent) {
        final String notificationTag = intent.getStringExtra(EXTRA_NOTIFICATION_TAG);
        GzbAlertUtil.avoidRunHighFrequency(new Runnable() {
            @Override
            public void run() {
                Log.e(TAG, "handleActionCancel:");
                int notificationId = intent.getIntExtra(EXTRA_CANCEL_WHICH_NOTIFICATION_ID, -1);
                // Ids of zero or below, including the -1 default, take the else branch and cancel
                // nothing.
                if (notificationId > 0) {
                    Log.d(TAG, "notificationTag :" + notificationTag);
                    Log.d(TAG, "notificationId :" + notificationId);
                    NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (TextUtils.isEmpty(notificationTag)) {
                        notificationManager.cancelAll();
                    } else {
                        notificationManager.cancel(notificationTag, notificationId);
                    }
                } else {
                    Log.e(TAG, "notificationId < 0");
                }
            }
        }, notificationTag, GzbAlertUtil.DEFAULT_DELAY_MILLIS, GzbAlertUtil.DEFAULT_DELAY_MILLIS);
    }

    /**
     * Stores the localized private text in the Bundle before issuing, because
     * buildAndSendNotification reads it for the public version.
     */
    private static void handleActionPushNotification(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        bundle.putCharSequence(EXTRA_NOTIFICATION_PRIVATE_TEXT, context.getApplicationContext().getString(R.string.notification_private_text));
        issuePushNotification(context, bundle);
    }

    private static String getContentTitle(Context context) {
        return context.getResources().getString(R.string.workbal);
    }

    /**
     * Decodes the launcher icon on every call, and each push calls this twice.
     */
    private static Bitmap getLargeIconBitmap(Context context) {
        return BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher);
    }

    private static int getSmallIconResId() {
        return R.mipmap.notification_small_icon_t;
    }

    /**
     * Cancels at once without going through GzbAlertUtil, and ignores any failure.
     */
    public static void cancelActionAllNotification(Context context) {
        Log.i(TAG, "cancelActionPushNotification");
        try {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancelAll();
        } catch (Exception e) {
        }
    }

}
