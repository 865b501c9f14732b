/*
 * Keeps the app running as a foreground service. The static startService and stopService helpers
 * wrap the Context calls and log any failure instead of throwing. Each start command calls
 * startForegroundCompat, which picks a notification by API level and returns START_STICKY. On API
 * levels from N_MR1 up to, but not including, O, it also starts ForegroundInnerService. That inner
 * service posts its own foreground notification under the same id, stops itself at once, and
 * removes its notification when destroyed.
 */
package com.jm.gzb.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import androidx.annotation.Nullable;

import com.jm.toolkit.Log;

public class ForegroundService extends Service {

    private static String TAG = ForegroundService.class.getSimpleName();
    /**
     * Both this service and ForegroundInnerService post under this id.
     */
    private static int NOTIFICATION_ID = 100;

    /**
     * 负责启动前台service
     */
    public static void startService(Context ctx) {
        try {
            // A refused start, for example one made from the background on newer platforms, is
            // logged here and never reaches the caller.
            ctx.startService(new Intent(ctx, ForegroundService.class));
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT start foreground service:" + e);
        }
    }


    /**
     * 负责关闭前台service
     */
    public static void stopService(Context ctx) {
        try {
            ctx.stopService(new Intent(ctx, ForegroundService.class));
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT stop foreground service");
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // The service is only ever started, never bound, so any bind attempt fails with this
        // exception.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * 创建service
     */
    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    /**
     * 删除service
     */
    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    /**
     * 启动service
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        startForegroundCompat();
        // START_STICKY asks the system to recreate the service after killing it, which runs
        // onStartCommand again.
        return START_STICKY;
    }


    /**
     * 获取前台服务通知
     */
    private static Notification obtainNotification(Service service) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From O on, the builder is given a channel id; the notification has no title, text or
            // icon set.
            Notification.Builder builder = new Notification.Builder(service.getApplicationContext(), "other_notification_channel");
            notification = builder.build();
        } else {
            // Below O, a bare Notification with no fields set is used.
            notification = new Notification();
        }
        return notification;
    }


    /**
     * 在运行前台Service时缩小notification
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NOTIFICATION_ID, obtainNotification(this));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                // Starts the helper service right after going foreground, so it can post under the
                // same id and then stop.
                startForeground(NOTIFICATION_ID, new Notification());
                startService(new Intent(this, ForegroundInnerService.class));
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                startForeground(NOTIFICATION_ID, new Notification());
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR in startForegroundCompat:" + e);
        }
    }


    public static class ForegroundInnerService extends Service {

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NOTIFICATION_ID, ForegroundService.obtainNotification(this));
            // The service stops as soon as it has gone foreground; onDestroy then runs
            // stopForeground(true), which removes its notification.
            stopSelf();
        }

        @Nullable
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopForeground(true);
            com.jm.toolkit.Log.d(TAG, "ForegroundInnerService onDestroy: ");
        }
    }
}
