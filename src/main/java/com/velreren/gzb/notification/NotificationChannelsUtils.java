/*
 * Registers the app's Android notification channels and opens the system settings page for one of
 * them. createAllNotificationChannels gathers channel objects from the private factory methods. It
 * adds an "other" channel on every device and call, message and urgent channels only when
 * DeviceUtils matches one of two vendors. It then adds either the new gzb channel or the legacy
 * message channel, deletes three older ids and registers the list in one call. The mutable
 * LEGACY_MESSAGE_CHANNEL field is state shared between that method and getOldMessageChannel.
 */
package com.velreren.gzb.notification;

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
import com.velreren.gzb.R;
import com.velreren.gzb.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NotificationChannelsUtils {

    private static final String TAG = "NotificationChannelsUtils";
    public static final String CALL_CHANNEL = "call_notification_channel";
    public static final String MESSAGE_CHANNEL = "message_notification_channel";
    public static final String URGENT_CHANNEL = "urgent_notification_channel";
    public static final String GZB_CHANNEL = "gzb_notification_channel";
    /**
     * createAllNotificationChannels overwrites this with GZB_CHANNEL when no channel exists under
     * the current id, so later readers see the new id.
     */
    @Deprecated
    public static String LEGACY_MESSAGE_CHANNEL = "message_1";
    public static final String OTHER_CHANNEL = "other_notification_channel";


    /**
     * Does nothing when the notification service is unavailable or the SDK is below O, since
     * channel APIs exist only from O on.
     */
    public static void createAllNotificationChannels(Context context) {
        NotificationManager manager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (manager == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Arrays.asList gives a fixed-size list, so it is copied into an ArrayList to allow
            // the adds below.
            List<NotificationChannel> channels = new ArrayList<NotificationChannel>(Arrays.asList(getOtherChannel(context)));
            if (DeviceUtils.isHuaWeiDevice() || DeviceUtils.isOppoDevice()) {
                channels.add(getCallChannel(context));
                channels.add(getNewMessageChannel(context));
                channels.add(getUrgentChannel(context));
            }
            // With no channel under the legacy id, the gzb channel is registered and the field is
            // repointed. A second call in the same process then finds GZB_CHANNEL existing and
            // takes the else branch, rebuilding that same id with identical settings.
            if (manager.getNotificationChannel(LEGACY_MESSAGE_CHANNEL) == null) {
                channels.add(getGzbChannel(context));
                LEGACY_MESSAGE_CHANNEL = GZB_CHANNEL;
            } else {
                channels.add(getOldMessageChannel(context));
            }
            // A failed delete is only logged, so channel creation below still runs.
            try {
                manager.deleteNotificationChannel("call");
                manager.deleteNotificationChannel("huawei_message");
                manager.deleteNotificationChannel("JM_CHANNEL_ID");
            } catch (Exception e) {
                Log.e(TAG, "delete call notification channel failed." + e);
            }
            // For ids that already exist, the system keeps the user's settings and may only update
            // name and description. Sound and vibration values therefore apply only when a channel
            // is first created.
            manager.createNotificationChannels(channels);

        }
    }

    /**
     * Opens the system screen for a single channel of this app; channelId should be one of the ids
     * registered above.
     */
    public static void openSettingChannelPage(Context context, String channelId) {
        Intent intent = new Intent(Settings.ACTION_CHANNEL_NOTIFICATION_SETTINGS);
        intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
        context.startActivity(intent);
    }

    /**
     * High-importance message channel with a green light and private lockscreen visibility. Its
     * sound comes from an android.resource URI built from the package name and a fixed resource
     * id.
     */
    private static NotificationChannel getNewMessageChannel(Context context) {
        NotificationChannel channel;
        channel = new NotificationChannel(MESSAGE_CHANNEL, context.getString(R.string.message_channel), NotificationManager.IMPORTANCE_HIGH);
        channel.setLightColor(Color.GREEN);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        channel.setSound(
                Uri.parse("android.resource://" + context.getApplicationContext().getPackageName()
                        + "/2131623936"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);
        return channel;
    }

    private static NotificationChannel getCallChannel(Context context) {
        NotificationChannel channel;
        channel = new NotificationChannel(CALL_CHANNEL, context.getString(R.string.channel_call), NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName()
                        + "/2131623938"),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);

        // Android reads this as a start delay followed by alternating on and off times. After the
        // leading 0 come 57 entries of 1000 ms, giving 29 one-second buzzes with one-second gaps,
        // about 57 seconds in total.
        long[] VIBRATION_PATTERN = {0L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L};
        channel.setVibrationPattern(VIBRATION_PATTERN);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return channel;
    }

    private static NotificationChannel getUrgentChannel(Context context) {
        NotificationChannel channel;
        channel = new NotificationChannel(URGENT_CHANNEL, context.getString(R.string.and_baohuo_urgent_notice), NotificationManager.IMPORTANCE_HIGH);
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(Uri.parse("android.resource://" + context.getApplicationContext().getPackageName()
                        + "/2131623937"),
                Notification.AUDIO_ATTRIBUTES_DEFAULT);
        channel.enableVibration(true);

        // Same 58-entry pattern as the call channel: no delay, then 29 one-second buzzes separated
        // by one-second pauses.
        long[] VIBRATION_PATTERN = {0L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L, 1000L,
                1000L, 1000L};
        channel.setVibrationPattern(VIBRATION_PATTERN);
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return channel;
    }

    /**
     * The name joins two string resources. The channel has no sound, and its pattern holds only a
     * zero start delay with no vibrate segment.
     */
    private static NotificationChannel getGzbChannel(Context context) {
        NotificationChannel channel;
        String name = context.getString(R.string.workbal) + context.getString(R.string.channel_notice);
        channel = new NotificationChannel(GZB_CHANNEL, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.channel_message_call_tip));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(null, null);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0L});
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return channel;
    }

    /**
     * Same settings as the gzb channel, but the id is read from LEGACY_MESSAGE_CHANNEL at call
     * time, so it follows any reassignment.
     */
    private static NotificationChannel getOldMessageChannel(Context context) {
        NotificationChannel channel;
        String name = context.getString(R.string.workbal) + context.getString(R.string.channel_notice);
        channel = new NotificationChannel(LEGACY_MESSAGE_CHANNEL, name, NotificationManager.IMPORTANCE_HIGH);
        channel.setDescription(context.getString(R.string.channel_message_call_tip));
        channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
        channel.setSound(null, null);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0L});
        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
        return channel;
    }

    /**
     * Low-importance channel added on every O+ device. It has no sound, and its zero-only
     * vibration pattern contains no vibrate segment.
     */
    private static NotificationChannel getOtherChannel(Context context) {
        NotificationChannel channel;
        channel = new NotificationChannel(OTHER_CHANNEL, context.getString(R.string.channel_other), NotificationManager.IMPORTANCE_LOW);
        channel.setSound(null, null);
        channel.enableVibration(true);
        channel.setVibrationPattern(new long[]{0L});
        return channel;
    }
}
