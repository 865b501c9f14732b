/*
 * Runs a started service that puts itself in the foreground and returns START_STICKY, so the
 * system recreates it after killing it. The static helpers start and stop it from any Context and
 * log failures. stopService does nothing on devices where DeviceUtils.isGzbDevice() is true. On
 * API 25 only, the service also launches ForegroundInnerService. That inner service calls
 * startForeground with the same notification id, stops itself at once, and removes its
 * notification in onDestroy.
 */
package com.velreren.gzb.service;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.jiahe.gzb.logger.Log;
import com.velreren.gzb.utils.DeviceUtils;

public class ForegroundService extends Service {

    private final static String TAG = ForegroundService.class.getSimpleName();


    /**
     * The outer and inner services both use this id, so their foreground notifications occupy the
     * same slot.
     */
    private static int NOTIFICATION_ID = 100;


    /**
     * Any exception thrown while starting is caught and logged, so a caller never sees a failed
     * start.
     */
    public static void startService(Context context) {
        try {
            context.startService(new Intent(context, ForegroundService.class));
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT start foreground service:" + e);
        }
    }

    public static void stopService(Context context) {
        // On these devices a stop request is ignored and the service keeps running.
        if (DeviceUtils.isGzbDevice()) {
            return;
        }

        try {
            context.stopService(new Intent(context, ForegroundService.class));
        } catch (Exception e) {
            Log.e(TAG, "CAN NOT stop foreground service");
        }
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        Log.i(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.i(TAG, "onStartCommand()");
        startForegroundCompat();
        // After a restart the intent may be null; onStartCommand never reads it, so that case
        // needs no handling.
        return START_STICKY;
    }

    /**
     * On O and later the notification is built on the "other_notification_channel" channel;
     * earlier releases get an empty Notification.
     */
    private static Notification obtainNotification(Service service) {
        Notification notification;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = new Notification.Builder(
                    service.getApplicationContext(),
                    "other_notification_channel")
                    .build();
        } else {
            notification = new Notification();
        }
        return notification;
    }

    /**
     * Branches by SDK level. On API 20 (KITKAT_WATCH) and below none of the branches runs, so the
     * service never enters the foreground. Exceptions are logged here, so onStartCommand still
     * returns START_STICKY.
     */
    private void startForegroundCompat() {
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                startForeground(NOTIFICATION_ID, obtainNotification(this));
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
                startForeground(NOTIFICATION_ID, new Notification());
                // This branch covers API 25 only, because N_MR1 is 25 and O (26) is handled above.
                startService(new Intent(this, ForegroundInnerService.class));
            } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                startForeground(NOTIFICATION_ID, new Notification());
            }
        } catch (Exception e) {
            Log.e(TAG, "ERROR in startForegroundCompat:" + e);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding always throws, so this service can only be started, not bound.
        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Takes the foreground with the shared id and then stops itself right away.
     */
    public static class ForegroundInnerService extends Service {
        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onCreate() {
            super.onCreate();
            startForeground(NOTIFICATION_ID, obtainNotification(this));
            // stopSelf runs straight after startForeground, so onDestroy follows, and its
            // stopForeground(true) removes this service's notification.
            stopSelf();
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            stopForeground(true);
            Log.d(TAG, "ForegroundInnerService onDestroy: ");
        }

    }
}
