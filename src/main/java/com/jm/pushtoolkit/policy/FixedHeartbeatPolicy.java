/*
 * Checks a push connection with a ping every 240 seconds, driven by an exact wake-up alarm. start
 * creates a private handler thread and registers a push handler whose every callback opens a
 * shared ConditionVariable, so any inbound event counts as proof the link is alive. onConnected
 * arms the alarm. When the alarm's broadcast reaches onReceiveCommand after the due time,
 * PingRunnable runs on the handler thread: it closes the condition, sends a ping and waits for the
 * condition to open. A successful ping re-arms the alarm, while two unanswered tries report the
 * connection unavailable. start must be called before onReceiveCommand, because execPing posts to
 * the handler that start creates.
 */
package com.jm.pushtoolkit.policy;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;

import com.jiahe.gzb.logger.Log;
import com.jm.pushtoolkit.PushService;
import com.jm.pushtoolkit.entity.PushContent;
import com.jm.pushtoolkit.handler.AbstractPushHandler;
import com.jm.pushtoolkit.utils.AlarmManagerCompat;

import java.util.List;

public class FixedHeartbeatPolicy implements IKeepAlivePolicy {
    private static final String TAG = "FixedHeartbeatPolicy";
    /**
     * 240000 ms is 4 minutes; it is added to the current time to get mNextHeartbeatTime.
     */
    private static final int WAKEUP_INTERVAL = 240000; // milliseconds
    private PushService mPushCore;
    private Handler mHandler;
    /**
     * The handler thread closes this and blocks on it, and every push handler callback opens it.
     */
    private ConditionVariable mCondition = new ConditionVariable();
    private PingRunnable mPingRunnable = new PingRunnable();
    /**
     * Wall-clock time at which the current alarm is due; onReceiveCommand ignores commands that
     * arrive earlier.
     */
    private long mNextHeartbeatTime;

    private class PingRunnable implements Runnable {
        /**
         * True while run is looping, so execPing does not queue a second probe behind a running
         * one.
         */
        private boolean isProbing;

        public boolean isProbing() {
            return isProbing;
        }

        @Override
        public void run() {
            isProbing = true;
            int count = 0;
            // There are at most two attempts of 2 seconds each, so a dead link is reported after
            // about 4 seconds plus send time. A break on success leaves count at 0 or 1; only two
            // timed-out waits leave it at 2.
            for (count = 0; count < 2; count++) {
                Log.i(TAG, "try ping count:" + count);
                // Closing first discards an open state left by earlier events, so only an event
                // after this ping can end the wait.
                mCondition.close();
                mPushCore.sendPing();
                // Wait for 2 seconds
                if (mCondition.block(2 * 1000)) {
                    Log.i(TAG, "ping successed");
                    // reset fixed heartbeat alarm
                    setupHeartbeatAlarm(mPushCore.getContext());
                    break;
                }
            }
            isProbing = false;
            if (count == 2) {
                Log.e(TAG, "ping failed");
                mPushCore.onConnectionUnavailable();
            }
        }
    }

    private void execPing() {
        // Skip if a ping is already in progress
        if (!mPingRunnable.isProbing()) {
            // Drops a queued but not yet started copy, so at most one copy waits in the queue.
            mHandler.removeCallbacks(mPingRunnable);
            mHandler.post(mPingRunnable);
        }
    }

    private void setupHeartbeatAlarm(Context ctx) {
        Intent pingIntent = new Intent();
        pingIntent.setAction("com.wake.push");
        // The action and request code 2222 match those in cancelHeartbeatAlarm, because
        // PendingIntent matching uses both; FLAG_UPDATE_CURRENT reuses an existing PendingIntent.
        PendingIntent pendingPingIntent = PendingIntent.getBroadcast(ctx, 2222, pingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManagerCompat.from(ctx).cancel(pendingPingIntent);
        // For example, at 1,000,000 ms the alarm becomes due at 1,240,000 ms.
        mNextHeartbeatTime = System.currentTimeMillis() + WAKEUP_INTERVAL;
        AlarmManagerCompat.from(ctx).setAlarm(AlarmManager.RTC_WAKEUP, mNextHeartbeatTime, pendingPingIntent);


        Log.i(TAG, "setup heartbeat alarm, next trigger time:" + mNextHeartbeatTime);
    }

    private void cancelHeartbeatAlarm(Context ctx) {
        Intent pingIntent = new Intent();
        pingIntent.setAction("com.wake.push");
        PendingIntent pendingPingIntent = PendingIntent.getBroadcast(ctx, 2222, pingIntent,
                PendingIntent.FLAG_UPDATE_CURRENT);
        AlarmManagerCompat.from(ctx).cancel(pendingPingIntent);
    }

    public FixedHeartbeatPolicy(PushService pushService) {
        mPushCore = pushService;
    }

    @Override
    public void start() {
        Log.i(TAG, "start fixed heartbeat policy");
        if (mHandler == null) {
            HandlerThread thread = new HandlerThread("FixedHeartbeatPolicy Thread");
            thread.start();
            mHandler = new Handler(thread.getLooper());
            // The null check on mHandler means this is registered only once. Its lifecycle methods
            // do nothing, and each event method only opens mCondition.
            mPushCore.registerHandler(new AbstractPushHandler("FixedHeartbeatPolicyHandler") {
                @Override
                public void initialize() {

                }

                @Override
                public void shutdown() {

                }

                @Override
                public void handleNotification(String messageId, String customMessage, int occurredTime,
                                               String extraCustom, String subType, String notifyId, String notifyType, String address, String url, long timestamp) {
                    // Any incoming event proves the connection is alive
                    mCondition.open();
                }

                @Override
                public void handleClearNotification(List<PushContent.Message.ExtraItem> items) {
                    mCondition.open();
                }

                @Override
                public void handleCallEvent(String toJid, String from, String callId, String subject, String to) {
                    mCondition.open();
                }

                @Override
                public void handleCallStopEvent(String reason) {
                    mCondition.open();
                }

                @Override
                public void handleUrgentNoticeEvent() {
                    mCondition.open();
                }

                @Override
                public void handleAwakenNoticeEvent() {
                    mCondition.open();
                }

                @Override
                public void handlePong() {
                    mCondition.open();
                }

                @Override
                public void handleOffline(String from, String to, String body, String extra, long timestamp) {
                    mCondition.open();
                }
            });
        }
    }

    @Override
    public void stop() {
        Log.i(TAG, "stop fixed heartbeat policy");
        // Only the alarm is cancelled. The handler thread and the registered handler stay, and a
        // later start reuses them because mHandler is no longer null.
        cancelHeartbeatAlarm(mPushCore.getContext());
    }

    @Override
    public void onReceiveCommand(Intent cmdIntent) {
        // Broadcasts that arrive while disconnected are ignored. So are those arriving before
        // mNextHeartbeatTime, for example at 1,100,000 ms when the alarm is due at 1,240,000 ms.
        if (mPushCore.isConnected()) {
            // Execute ping when wakeup-alarm is triggered
            if (System.currentTimeMillis() >= mNextHeartbeatTime) {
                execPing();
            }
        }
    }

    @Override
    public void onConnected() {
        Log.i(TAG, "onConnected, start ping");
        // start fixed heartbeat alarm
        setupHeartbeatAlarm(mPushCore.getContext());
    }

    @Override
    public void onDisconnected() {
        // Only logs: the alarm stays armed, and onReceiveCommand skips pings while isConnected is
        // false.
        Log.i(TAG, "onDisconnected, stop keep alive");
    }
}
