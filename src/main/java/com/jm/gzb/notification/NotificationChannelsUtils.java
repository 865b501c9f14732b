/*
 * Registers the app's Android notification channels and can open the system settings page for a
 * single channel. createAllNotificationChannels builds a list from the private channel factories.
 * That list always starts with the low-importance other channel and gains the call and message
 * channels on devices picked out by DeviceUtils. The method also decides which id
 * LEGACY_MESSAGE_CHANNEL should hold. The public constants are the channel ids other code posts
 * to, while LEGACY_MESSAGE_CHANNEL is mutable shared state that this class rewrites at runtime.
 */
package com.jm.gzb.notification;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.RequiresApi;

import com.jm.pushtoolkit.utils.DeviceUtils;
import com.jm.gzb.R;
import com.jm.gzb.system.GzbApplication;
import com.jm.toolkit.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationChannelsUtils {
    private static final String TAG = "NotificationChannelsUtils";

    public static final String GZB_CHANNEL = "gzb_notification_channel";

    public static final String MESSAGE_CHANNEL = "message_notification_channel";
    /**
     * Starts as an older channel id and may be reassigned to OTHER_CHANNEL or GZB_CHANNEL by
     * createAllNotificationChannels, so its value depends on whether that method has already run.
     */
    @Deprecated
    public static String LEGACY_MESSAGE_CHANNEL = "message_1";
    public static final String CALL_CHANNEL = "call_notification_channel";
    public static final String OTHER_CHANNEL = "other_notification_channel";

    public static void createAllNotificationChannels(Context context) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Without a NotificationManager nothing is created or deleted.
        if (nm == null) {
            return;
        }
        // Notification channels exist only from API 26, so on older releases the method does
        // nothing after the manager lookup.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            List<NotificationChannel> channels = new ArrayList<>(Arrays.asList(
                    getOtherChannel(context)));
            if (DeviceUtils.isHuaWeiDevice() || DeviceUtils.isOppoDevice()) {
                channels.add(getCallChannel(context));
                channels.add(getNewMessageChannel(context));
            }

            // The branch runs only when no channel with the current LEGACY_MESSAGE_CHANNEL id is
            // registered. For example, a first call without platform push adds the gzb channel and
            // sets the field to GZB_CHANNEL, and a second call in the same process finds that
            // channel and skips the branch.
            if (nm.getNotificationChannel(NotificationChannelsUtils.LEGACY_MESSAGE_CHANNEL) == null) {
                if (GzbApplication.isUsingPlatformPush()) {
                    //有平台推送，通知就用other的
                    LEGACY_MESSAGE_CHANNEL = NotificationChannelsUtils.OTHER_CHANNEL;
                } else {
                    //无平台推送，通知用gzb的
                    channels.add(getGzbChannel(context));
                    LEGACY_MESSAGE_CHANNEL = NotificationChannelsUtils.GZB_CHANNEL;
                }
            }

            //兼容，删除之前加过的渠道
            try {
                nm.deleteNotificationChannel("call");
                nm.deleteNotificationChannel("huawei_message");
                nm.deleteNotificationChannel("JM_CHANNEL_ID");
            } catch (Exception e) {
                Log.e(TAG, "delete call notification channel failed." + e);
            }
            // Creating an id that already exists leaves the user's importance and sound choices in
            // place, so settings built by the factories take full effect only for channels not yet
            // registered.
            nm.createNotificationChannels(channels);
        }
    }

    /**
     * Opens the system settings screen for one channel of this package; the annotation limits
     * callers to API 26 and later, where channel ids exist.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public static void openSettingChannelPage(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getNewMessageChannel(Context context) {
        // High importance with private lock-screen visibility, so message content is hidden on a
        // secure lock screen; the sound URI addresses a resource of this app's package by its
        // numeric id.
        NotificationChannel messageChannel = new NotificationChannel(MESSAGE_CHANNEL, context.getString(R.string.message_channel), NotificationManager.IMPORTANCE_HIGH);
        messageChannel.setLightColor(Color.GREEN);
        messageChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        messageChannel.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/2131623936"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        messageChannel.enableVibration(true);
        return messageChannel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getCallChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(CALL_CHANNEL,
                context.getString(R.string.channel_call), NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        notificationChannel.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName() + "/2131623938"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        notificationChannel.enableVibration(true);
        // The first entry is a zero start delay, after which entries alternate between vibrating
        // and pausing, each for one second, giving a long on-off ring pattern.
        notificationChannel.setVibrationPattern(new long[]{0, 1000, 1000,
                1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
                1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
                1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
                1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,1000,
                1000});
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return notificationChannel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getGzbChannel(Context context) {
        NotificationChannel notificationChannel = new NotificationChannel(GZB_CHANNEL,
                "应用通知", NotificationManager.IMPORTANCE_HIGH);
        notificationChannel.setDescription("新消息、来电等重要提醒");
        notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // No sound is set, and the pattern {0} holds only a zero start delay with no on-time, so
        // alerts on this channel are silent and do not vibrate despite enableVibration(true).
        notificationChannel.setSound(null, null);
        notificationChannel.enableVibration(true);
        notificationChannel.setVibrationPattern(new long[]{0});
        notificationChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return notificationChannel;
    }

    @RequiresApi(api = Build.VERSION_CODES.O)
    private static NotificationChannel getOtherChannel(Context context) {
        NotificationChannel otherChannel = new NotificationChannel(OTHER_CHANNEL,
                context.getString(R.string.channel_other), NotificationManager.IMPORTANCE_LOW);
        otherChannel.setSound(null, null);
        otherChannel.enableVibration(true);
        otherChannel.setVibrationPattern(new long[]{0});
        return otherChannel;
    }
}
