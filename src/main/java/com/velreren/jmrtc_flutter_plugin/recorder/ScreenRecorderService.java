/*
 * A foreground service that turns a screen-capture permission result into a MediaProjection and
 * hands it to the plugin singleton. Callers use the static start methods, which pack the result
 * code, the result data and a capture type into an intent carrying START_RECORD_ACTION.
 * onStartCommand creates a notification channel and goes foreground. After a 200 ms delay on the
 * main looper it obtains the projection and starts either recording (type 0) or image capture (any
 * other type). On failure it stops recording and reports failure code 2 through the callback that
 * matches the type.
 */
package com.velreren.jmrtc_flutter_plugin.recorder;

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

import com.velreren.jmrtc_flutter_plugin.JmrtcFlutterPlugin;
import com.velreren.jmrtc_flutter_plugin.Log;

public class ScreenRecorderService extends Service {
    private final static String TAG = "ScreenRecorderService";

    private static final String START_RECORD_ACTION = "START_RECORD_ACTION";
    private static final String PARAM_CODE = "PARAM_CODE";
    private static final String PARAM_DATA = "PARAM_DATA";

    private static final String PARAM_TYPE = "PARAM_TYPE";

    /**
     * 启动录屏服务
     */
    public static void startRecorderService(Context context, int code, Intent data) {
        // Same as the four-argument overload with type 0, which onStartCommand treats as screen
        // recording.
        Intent service = new Intent(context, ScreenRecorderService.class);
        service.putExtra(PARAM_TYPE, 0);
        service.putExtra(PARAM_CODE, code);
        service.putExtra(PARAM_DATA, data);
        service.setAction(START_RECORD_ACTION);
        // From Android O on, the service is started as a foreground service, and onStartCommand
        // must then call startForeground. It does so before the delayed work.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.startForegroundService(service);
        } else {
            context.startService(service);
        }
    }

    /**
     * 启动录屏服务
     */
    public static void startRecorderService(Context context, int type, int code, Intent data) {
        // type selects the path in onStartCommand: 0 starts recording, and any other value starts
        // image capture.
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

    /**
     * 停止录屏服务
     */
    public static void stopService(Context context) {
        // Any exception from stopping the service is only logged.
        try {
            Intent service = new Intent(context, ScreenRecorderService.class);
            context.stopService(service);
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT stop foreground service");
        }
    }

    /**
     * Used both to create the channel and to build the foreground notification, so both refer to
     * the same channel on API 26 and later.
     */
    public final static String CHANNEL_ID = "other_notification_channel";

    public ScreenRecorderService() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Intents without the start action, including a null intent, skip all work and only return
        // the superclass result.
        if (intent != null && START_RECORD_ACTION.equals(intent.getAction())) {
            Log.i(TAG, "onStartCommand start record screen...");
            // The channel has to exist before startForeground posts a notification on it.
            createNotificationChannel();
            setForegroundService();
            // A missing code extra yields -1, and a missing type yields 0, so an intent without a
            // type is treated as recording.
            final int resultCode = intent.getIntExtra(PARAM_CODE, -1);
            final int type = intent.getIntExtra(PARAM_TYPE, 0);
            final Intent resultData = intent.getParcelableExtra(PARAM_DATA);
            // 延迟200ms启动
            Handler handler = new Handler(Looper.getMainLooper());
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // 获取mediaprojection实例
                    try {
                        // Any exception from getting the projection or from the plugin start call
                        // lands in the catch below.
                        MediaProjectionManager projectionManager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
                        MediaProjection mp = projectionManager.getMediaProjection(resultCode, resultData);
                        if (type == 0) {
                            JmrtcFlutterPlugin.instance().startScreenRecording(mp);
                        } else {
                            JmrtcFlutterPlugin.instance().startScreenImg(mp);
                        }


                    } catch (Exception e) {
                        // Failure code 2 goes to the failure callback that matches the requested
                        // type.
                        Log.e(TAG, "start screen record failed.");
                        // 停止录屏
                        JmrtcFlutterPlugin.instance().stopScreenRecording();
                        // 通知录屏失败
                        if (type == 0) {
                            JmrtcFlutterPlugin.instance().notifyRecordScreenFailed(2);
                        } else {
                            JmrtcFlutterPlugin.instance().notifyRecordScreenImgFailed(2);
                        }
                    }
                }
            }, 200);

        }
        // The superclass's default start mode is returned whether or not a recording was started.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.i(TAG, "on service destroy");
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only used through start and stop.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    // 前台服务所需的通知
    private static Notification obtainNotification(Service context) {
        // On API 26 and later the notification is built on CHANNEL_ID; older versions use a bare
        // Notification with no channel.
        Notification notification = null;
        if (android.os.Build.VERSION.SDK_INT >= 26) {
            notification = new NotificationCompat.Builder(context.getApplicationContext(), CHANNEL_ID)
                    .build();
        } else {
            notification = new Notification();
        }

        return notification;
    }

    // 创建通知渠道(安卓8.0以上)
    private void createNotificationChannel() {
        // The channel has low importance, private lock-screen visibility, no sound and a vibration
        // pattern with a single 0 ms entry.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                    "其他通知", NotificationManager.IMPORTANCE_LOW);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
            channel.setSound(null, null);
            channel.enableVibration(true);
            channel.setVibrationPattern(new long[]{0});
            NotificationManager notification = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notification.createNotificationChannel(channel);
        }
    }

    private void setForegroundService() {
        // 200 is the id of the foreground notification.
        startForeground(200, obtainNotification(this));
    }
}
