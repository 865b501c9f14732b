/*
 * Registers the app's notification channels on Android O and later and opens a channel's system
 * settings page. createAllNotificationChannels always adds the other and GZB channels. When
 * DeviceUtils.isHuaWeiDevice or isOppoDevice returns true it also adds the message and urgent
 * channels, adding the call channel on Oppo and deleting it otherwise. It deletes several older
 * channel ids as well. GZB_CHANNEL is the id GzbNotificationUtil posts to, so this must run before
 * any of those notifications are posted.
 */
package com.jm.pushtoolkit.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.jiahe.gzb.logger.Log;
import com.velreren.push_plugin.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationChannelsUtils {

    private static final String TAG = "NotificationChannelsUtils";
    public static final String MESSAGE_CHANNEL = "message_notification_channel";
    public static final String CALL_CHANNEL = "call_notification_channel";
    public static final String OTHER_CHANNEL = "other_notification_channel";
    public static final String URGENT_CHANNEL = "urgent_notification_channel";
    /**
     * Channel ids persist on the device; changing one creates a separate channel instead of
     * updating the existing one.
     */
    public static final String GZB_CHANNEL = "gzb_notification_channel";
    public static void createAllNotificationChannels(Context context) {

        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Does nothing when the manager is null or below Android O, where channels do not exist.
        if (notificationManager != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                List<NotificationChannel> newChannelList = new ArrayList<>(Arrays.asList(
                        getOtherChannel(context)
                ));
                // A device that is Oppo gets the call channel; any other device reaching this
                // branch (Huawei) has it deleted.
                if (DeviceUtils.isHuaWeiDevice() || DeviceUtils.isOppoDevice()) {
                    if (DeviceUtils.isOppoDevice()) {
                        newChannelList.add(getCallChannel(context));
                    } else {
                        notificationManager.deleteNotificationChannel(CALL_CHANNEL);
                    }
                    newChannelList.add(getNewMessageChannel(context));
                    newChannelList.add(getUrgentChannel(context));
                }
                newChannelList.add(getGzbChannel(context));
                // Deleting an id that was never created changes nothing; failures are logged so
                // the channels below are still created.
                try {
                    notificationManager.deleteNotificationChannel("call");
                    notificationManager.deleteNotificationChannel("huawei_message");
                    notificationManager.deleteNotificationChannel("JM_CHANNEL_ID");
                    notificationManager.deleteNotificationChannel("message_1");
                } catch (Exception e) {
                    Log.e(TAG, "delete call notification channel failed." + e);
                }
                String channelInfo = "";
                for (NotificationChannel channel : newChannelList) {
                    String name = channel.getName().toString();
                    channelInfo += name + "(" + channel.getId() + ") ";
                }
                Log.i(TAG, "creating channels:" + channelInfo);
                // For a channel id that already exists, the system keeps the user's settings and
                // only updates fields such as the name and description, so changed sounds or
                // patterns reach only new installs.
                notificationManager.createNotificationChannels(newChannelList);
            }
        }

    }

    /**
     * 去设置界面
     */
    public static void openSettingChannelPage(Context context, String channelId) {

        // Needs Android O or later for this settings action; a context that is not an activity
        // needs FLAG_ACTIVITY_NEW_TASK to start it.
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);

    }



    /**
     * 获取 消息 渠道
     */
    private static NotificationChannel getNewMessageChannel(Context context) {
        NotificationChannel newMessageChannel = new NotificationChannel(MESSAGE_CHANNEL,
                context.getString(R.string.message_channel),
                NotificationManager.IMPORTANCE_HIGH);
        newMessageChannel.setLightColor(Color.GREEN);
        newMessageChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        newMessageChannel.setSound(Uri.parse("android.resource://"
                        + context.getApplicationContext().getPackageName() + "/" + R.raw.alert),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        newMessageChannel.enableVibration(true);
        return newMessageChannel;

    }

    /**
     * 获取 音视频 渠道
     */
    private static NotificationChannel getCallChannel(Context context) {
        NotificationChannel callChannel = new NotificationChannel(CALL_CHANNEL,
                context.getString(R.string.channel_call),
                NotificationManager.IMPORTANCE_HIGH);
        callChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        callChannel.setSound(Uri.parse("android.resource://"
                        + context.getApplicationContext().getPackageName() + "/" + R.raw.ring),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        callChannel.enableVibration(true);
        // A zero start delay followed by alternating one-second vibrate and pause entries, for a
        // total of about a minute.
        callChannel.setVibrationPattern(new long[]{0, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000});
        callChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return callChannel;
    }

    /**
     * 获取 紧急通知 渠道
     */
    private static NotificationChannel getUrgentChannel(Context context) {
        NotificationChannel urgentChannel = new NotificationChannel(URGENT_CHANNEL,
                context.getString(R.string.and_baohuo_urgent_notice),
                NotificationManager.IMPORTANCE_HIGH);
        urgentChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // The urgent channel has the same settings as the call channel apart from its name and its
        // raw sound resource.
        urgentChannel.setSound(Uri.parse("android.resource://"
                        + context.getApplicationContext().getPackageName() + "/" + R.raw.ling_ling_ling),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        urgentChannel.enableVibration(true);
        urgentChannel.setVibrationPattern(new long[]{0, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000, 1000,
                1000, 1000, 1000, 1000});
        urgentChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return urgentChannel;
    }


    private static NotificationChannel getGzbChannel(Context context) {
        // The name joins the two strings with no separator between them.
        String channelName = context.getString(R.string.workbal)+ context.getString(R.string.channel_notice);
        NotificationChannel gzbChannel = new NotificationChannel(GZB_CHANNEL, channelName, NotificationManager.IMPORTANCE_HIGH);
        gzbChannel.setDescription(context.getString(R.string.channel_message_call_tip));
        gzbChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        // No sound, and although vibration is enabled, the pattern has only a zero delay and no
        // vibrate segment.
        gzbChannel.setSound(null, null);
        gzbChannel.enableVibration(true);
        gzbChannel.setVibrationPattern(new long[]{0});
        gzbChannel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return gzbChannel;
    }

    /**
     * 获取 其他 渠道
     */
    private static NotificationChannel getOtherChannel(Context context) {
        // Low importance, silent, with the same empty vibration pattern as the GZB channel.
        NotificationChannel otherChannel = new NotificationChannel(OTHER_CHANNEL,
                context.getString(R.string.channel_other),
                NotificationManager.IMPORTANCE_LOW);
        otherChannel.setSound(null, null);
        otherChannel.enableVibration(true);
        otherChannel.setVibrationPattern(new long[]{0});
        return otherChannel;
        
    }

}
