/*
 * Shows the incoming-call notification by running as a foreground service. The static start and
 * stop wrap startForegroundService or startService and stopService, logging failures instead of
 * throwing. onStartCommand builds the notification from the title and call-type extras and calls
 * startForeground with one fixed id. Stopping the service ends the foreground state, which removes
 * that notification.
 */
package com.velreren.push_plugin;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.utils.GzbNotificationUtil;

public class IncomingCallForegroundService extends Service {
    private static final String TAG = "IncomingCallForegroundService";

    private static final String PARAM_TYPE = "callType";
    private static final String PARAM_TITLE = "callerTitle";
    /**
     * Fixed id, so each new start replaces the same notification instead of adding another.
     */
    private static final int NOTIFICATION_ID = 105;
    private Handler mMainHandler;

    public static void start(Context ctx, String callerTitle, int callType) {
        Log.i(TAG, "start " + TAG);
        try {
            Intent mIntent=new Intent(ctx, IncomingCallForegroundService.class);
            mIntent.putExtra(PARAM_TITLE, callerTitle);
            mIntent.putExtra(PARAM_TYPE, callType);
            // From API 26 a start from the background must use startForegroundService, which
            // expects startForeground shortly after; older releases use startService.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                ctx.startForegroundService(mIntent);
            } else {
                ctx.startService(mIntent);
            }
        } catch (Exception e) {
            Log.e(TAG, "start " + TAG + " failed.", e);
        }
    }

    public static void stop(Context ctx) {
        Log.i(TAG, "stop " + TAG);
        try {
            // stopService on a service that is not running returns false, so stop can be called
            // without checking first.
            ctx.stopService(new Intent(ctx, IncomingCallForegroundService.class));
        } catch (Exception e) {
            Log.e(TAG, "stop " + TAG + " failed.", e);
        }
    }

    public IncomingCallForegroundService() {

    }

    @Override
    public void onCreate() {
        super.onCreate();
        Log.i(TAG, "onCreate");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if(mMainHandler != null) {
            mMainHandler.removeCallbacks(stopRunnable);
        }
        Log.i(TAG, "onDestroy");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if(intent != null) {
            String title=intent.getStringExtra(PARAM_TITLE);
            // -1 marks a missing call type; the notification needs both a non-empty title and a
            // type, and its tap opens the same main-activity intent CoreService builds for urgent
            // notifications.
            int type  = intent.getIntExtra(PARAM_TYPE, -1);
            if(!TextUtils.isEmpty(title) && type != -1) {
                PendingIntent pendingIntent = CoreService.getPendingIntent(getApplicationContext(),
                        CoreService.getIncomingCallIntent(getApplicationContext()));
                startForeground(NOTIFICATION_ID,
                        GzbNotificationUtil.getCallNotification(getApplicationContext(), type, title, pendingIntent));
            } else {
                Log.e(TAG, "do not show notification.title:" + title + ", type:" + type);
            }
        }
        // START_STICKY: after a kill the system may restart the service with a null intent, which
        // the null check above turns into a no-op.
        return Service.START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {

        throw new UnsupportedOperationException("Not yet implemented");
    }

    /**
     * Stops the service from inside; onDestroy removes any pending post of it from mMainHandler.
     */
    private final Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            Log.i(TAG, "auto stop service after times out");
            try { stopSelf();} catch (Exception e) { Log.e(TAG, "stop self failed.", e); }
        }
    };
}
