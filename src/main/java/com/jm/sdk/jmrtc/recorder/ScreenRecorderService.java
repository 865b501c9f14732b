package com.jm.sdk.jmrtc.recorder;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import androidx.core.app.NotificationCompat;

import com.jm.sdk.jmrtc.JmrtcPlugin;
import com.velreren.jmrtc_flutter_plugin.Log;

/**
 * Foreground service that turns the screen-capture consent into a MediaProjection and hands it to
 * JmrtcPlugin: type 0 records the screen, type 1 takes a screenshot. It is the
 * com.velreren.jmrtc_flutter_plugin service's counterpart for this plugin.
 */
public class ScreenRecorderService extends Service {
    private static final String TAG = "ScreenRecorderService";
    private static final String START_RECORD_ACTION = "START_RECORD_ACTION";
    private static final String PARAM_TYPE = "PARAM_TYPE";
    private static final String PARAM_CODE = "PARAM_CODE";
    private static final String PARAM_DATA = "PARAM_DATA";
    public static final String CHANNEL_ID = "other_notification_channel";

    /** Starts screen recording with the consent result code and data. */
    public static void startRecorderService(Context context, int code, Intent data) {
        startRecorderService(context, 0, code, data);
    }

    public static void startRecorderService(Context context, int type, int code, Intent data) {
        Intent service = new Intent(context, ScreenRecorderService.class);
        service.putExtra(PARAM_TYPE, type);
        service.putExtra(PARAM_CODE, code);
        service.putExtra(PARAM_DATA, data);
        service.setAction(START_RECORD_ACTION);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    public static void stopService(Context context) {
        try {
            context.stopService(new Intent(context, ScreenRecorderService.class));
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT stop foreground service");
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && START_RECORD_ACTION.equals(intent.getAction())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "其他通知",
                        NotificationManager.IMPORTANCE_LOW);
                channel.setSound(null, null);
                ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(channel);
            }
            Notification notification = new NotificationCompat.Builder(getApplicationContext(), CHANNEL_ID)
                    .setSmallIcon(android.R.drawable.presence_video_online)
                    .build();
            startForeground(200, notification);
            final int resultCode = intent.getIntExtra(PARAM_CODE, -1);
            final int type = intent.getIntExtra(PARAM_TYPE, 0);
            final Intent resultData = intent.getParcelableExtra(PARAM_DATA);
            // The projection is asked for once the service is in the foreground.
            new Handler(Looper.getMainLooper()).postDelayed(() -> {
                JmrtcPlugin plugin = JmrtcPlugin.instance();
                if (plugin == null) {
                    Log.e(TAG, "no plugin to hand the projection to");
                    stopSelf();
                    return;
                }
                try {
                    MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                    MediaProjection projection = manager.getMediaProjection(resultCode, resultData);
                    if (type == 0) {
                        plugin.startScreenRecording(projection);
                    } else {
                        plugin.startScreenImg(projection);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "start screen record failed.", e);
                    plugin.stopScreenRecording();
                    if (type == 0) {
                        plugin.notifyRecordScreenFailed(JmrtcPlugin.REC_FAILURE_CAN_NOT_START);
                    } else {
                        plugin.notifyRecordScreenImgFailed(JmrtcPlugin.REC_FAILURE_CAN_NOT_START);
                    }
                }
            }, 200);
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
