/*
 * Plays alert sounds and vibration: static entry points debounce a new-message ringtone or
 * vibration through a main-thread Handler, while a lazily created singleton drives a looping call
 * ringtone and a repeating vibration thread. playNewMsgRingtone and playNewMsgVibrate do nothing
 * while the shared playTime lies within the configured repeat interval; otherwise they post a task
 * via avoidRunHighFrequency, which folds repeated posts with the same token into one delayed
 * message. Each task holds a partial wake lock from construction until its run ends.
 * startRingAndVibrate picks vibration and/or a ringtone from the ringer mode and ring volume, and
 * stopRingAndVibrate ends both under the same instance lock.
 */
package com.jm.pushtoolkit.utils;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.media.MediaPlayer.OnErrorListener;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.text.TextUtils;

import com.jiahe.gzb.logger.Log;
import com.velreren.push_plugin.R;

import java.util.concurrent.TimeUnit;

/**
 * 系统声音提醒工具类
 */
public class GzbAlertUtil {

    private static final String TAG = "GzbAlertUtil";

    /**
     * Bound to the main looper, so every debounced task runs on the main thread, and the
     * pending-message checks in avoidRunHighFrequency all query this one queue.
     */
    private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
    /**
     * 避免高频率调用的消息 what
     */
    public static final int MSG_AVOID_RUN_HIGH_FREQUENCY = 7;

    /**
     * Delay used when a call arrives while an earlier one with the same token is still pending.
     */
    public static final long DEFAULT_DELAY_MILLIS = TimeUnit.SECONDS.toMillis(1);

    /**
     * Delay for the first call of a burst; MILLISECONDS.toMillis leaves the value at 500 ms.
     */
    public static final long FIRST_DELAY_MILLIS = TimeUnit.MILLISECONDS.toMillis(500);

    /**
     * Created on the first getInstance call and kept for the life of the process.
     */
    private static GzbAlertUtil sAlertHelper = null;

    /**
     * Non-null while a vibration loop runs; startVibrator checks it so a second thread is not
     * started.
     */
    private VibratorThread mVibratorThread;

    /**
     * Reused across startRingTone calls by reset; stopRingTone or a failed setup releases it and
     * clears the field.
     */
    private MediaPlayer mRingTonePlayer;

    private final int VIBRATE_LENGTH = 1 * 1000; // 1000ms

    private final int PAUSE_LENGTH = 1 * 1000; // 1000ms

    /**
     * Epoch millis at which PlayRingtoneTask last started a message ringtone, or 0 after that
     * playback completes, errors or fails to prepare; both playNewMsg methods read it to throttle.
     */
    static Long playTime = 0L;

    private GzbAlertUtil() {
    }

    public static GzbAlertUtil getInstance() {
        if (sAlertHelper == null) {
            sAlertHelper = new GzbAlertUtil();
        }
        return sAlertHelper;
    }

    public static void playNewMsgRingtone(Context context) {
        if (context == null) {
            Log.e(TAG, "playNewMsgRingtone() -> context is null");
            return;
        }
        // Chains with a 1000 ms repeat delay, and the next overload adds the 500 ms first delay.
        playNewMsgRingtone(context, DEFAULT_DELAY_MILLIS);
    }

    public static void playNewMsgRingtone(Context context, long delayMillis) {
        if (context == null) {
            Log.e(TAG, "playNewMsgRingtone() -> context is null");
            return;
        }
        playNewMsgRingtone(context, FIRST_DELAY_MILLIS, delayMillis);
    }

    /**
     * 播放消息铃声
     *
     * @param context         上下文
     * @param firstDelayMills 第一次短时间调用延时时间
     * @param delayMills      短时间连续调用的非第一次延时时间
     */
    public static void playNewMsgRingtone(final Context context, long firstDelayMills, long delayMills) {
        if (context == null) {
            Log.e(TAG, "playNewMsgRingtone() -> context is null");
            return;
        }

        // Repeat interval in milliseconds from resources, compared with the time elapsed since
        // playTime.
        final int PLAY_RINGTONE_INTERVAL = context.getResources().getInteger(R.integer.config_alert_repeat_duration);

        // Example: with an interval of 3000 and playTime set 1000 ms ago, the call is dropped; a
        // playTime of 0 lets the call through, since the gap is then the whole epoch time.
        if (System.currentTimeMillis() - playTime > PLAY_RINGTONE_INTERVAL) {
            // The task, and with it its wake lock, is built before debouncing, so a task whose
            // message is later removed frees its lock only through the 60-second timeout in
            // acquireWakeLock.
            avoidRunHighFrequency(new PlayRingtoneTask(context), "PlayRingtoneTask", firstDelayMills, delayMills);
        }
    }

    public static void playNewMsgVibrate(Context context) {
        if (context == null) {
            Log.e(TAG, "playNewMsgVibrate() -> context is null");
            return;
        }

        // Shares the ringtone's playTime throttle, so no vibration is queued within the interval
        // after a message ringtone started.
        long delayMills = DEFAULT_DELAY_MILLIS;

        final int PLAY_RINGTONE_INTERVAL = context.getResources().getInteger(R.integer.config_alert_repeat_duration);

        if (System.currentTimeMillis() - playTime > PLAY_RINGTONE_INTERVAL) {
            avoidRunHighFrequency(new VibrateTask(context), "VibrateTask", FIRST_DELAY_MILLIS, delayMills);
        }
    }

    /**
     * Trailing debounce: only the last call of a burst runs. Example: a call at t=0 posts for
     * t=500; a call at t=200 finds it pending, removes it and posts for t=1200; with no further
     * calls the task runs once at 1200. Callers pass string literals as the token, so the same
     * object matches on each call.
     */
    public static void avoidRunHighFrequency(Runnable r, Object token, long firstMills, long delayMills) {
        // Obtaining the message with a Runnable makes the handler run r directly, while what and
        // obj let hasMessages and removeMessages find it again.
        final Message m = Message.obtain(sMainHandler, r);
        m.what = MSG_AVOID_RUN_HIGH_FREQUENCY;
        m.obj = token;
        final Handler handler = m.getTarget();
        if (handler.hasMessages(m.what, token)) {
            handler.removeMessages(m.what, token);
            handler.sendMessageDelayed(m, delayMills);
        } else {
            handler.sendMessageDelayed(m, firstMills);
        }
    }

    public static WakeLock acquireWakeLock(Context context, String token) {
        if (context == null) {
            Log.e(TAG, "startRingAndVibrate() -> context is null");
            return null;
        }
        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        WakeLock wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Gzb WakeLock" + " for: " + token);
        // Not reference counted, so one release frees the lock however many times it was acquired;
        // the 60000 ms timeout releases it if release is never called.
        wakeLock.setReferenceCounted(false);
        wakeLock.acquire(60000);
        return wakeLock;
    }

    public static void releaseWakeLock(WakeLock wakeLock) {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    public void startRingAndVibrate(Context context) {
        if (context == null) {
            Log.e(TAG, "startRingAndVibrate() -> context is null");
            return;
        }
        // With no file path, the asset named by getPhoneRingFileName is played.
        startRingAndVibrate(context, getPhoneRingFileName(), null);
    }

    /**
     * 根据Profile 发起铃声和震动
     *
     * @param context
     */
    public void startRingAndVibrate(Context context, String assetsFileName, String filePath) {
        Log.d(TAG, "startRingAndVibrate called...");

        if (context == null) {
            Log.e(TAG, "startRingAndVibrate() -> context is null");
            return;
        }

        synchronized (this) {
            final AudioManager audioManager = (AudioManager) context.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);

            int ringerMode = audioManager.getRingerMode();
            Log.w(TAG, "startRingAndVibrate ringerMode is " + ringerMode);
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                Log.d(TAG, "ring and vibrate because profile is Silent");
            } else if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                startVibrator(context);
            } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
                startVibrator(context);
                if (audioManager.getStreamVolume(AudioManager.STREAM_RING) == 0) {
                    Log.d(TAG, "ring because profile is Vibrate or volume is zero");
                } else {
                    // Looping is on, so the ringtone continues until stopRingAndVibrate releases
                    // the player.
                    startRingTone(context, true, assetsFileName, filePath);
                }
            }
        }
    }

    /**
     * 停止铃声和震动
     */
    public void stopRingAndVibrate() {
        synchronized (this) {
            Log.d(TAG, "stopRingAndVibrate called...");
            stopVibrator();
            stopRingTone();
        }
    }

    /**
     * Source choice: both names empty plays the system default ringtone, a non-empty filePath wins
     * over the asset, otherwise the asset is opened. Any exception during setup releases the
     * player and clears the field, so the next call builds a new one.
     */
    public void startRingTone(Context context, boolean isLoop, String assetsFileName, String filePath) {
        Log.d(TAG, "set audio mode to 1");

        if (context == null) {
            Log.e(TAG, "startRingTone() -> context is null");
            return;
        }

        AudioManager audioManager = (AudioManager) context.getApplicationContext()
                .getSystemService(Context.AUDIO_SERVICE);
        // Switches the audio mode to ringtone before playback begins.
        audioManager.setMode(AudioManager.MODE_RINGTONE);

        if (mRingTonePlayer == null) {
            mRingTonePlayer = new MediaPlayer();
        } else {
            // reset returns a reused player to the idle state, where setDataSource may be called
            // again.
            mRingTonePlayer.reset();
        }
        try {
            if (TextUtils.isEmpty(assetsFileName) && TextUtils.isEmpty(filePath)) {
                mRingTonePlayer.setDataSource(context, getSystemDefaultRingtoneUri(context));
            } else {
                if (TextUtils.isEmpty(filePath)) {
                    AssetFileDescriptor afd = context.getAssets().openFd(assetsFileName);
                    mRingTonePlayer.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
                    // setDataSource has already taken the descriptor's range, so the asset
                    // descriptor is closed right after.
                    afd.close();
                } else {
                    mRingTonePlayer.setDataSource(filePath);
                }
            }
            // The stream type is set before prepare, as MediaPlayer requires, so playback follows
            // the ring volume.
            mRingTonePlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mRingTonePlayer.setLooping(isLoop);
            mRingTonePlayer.prepare();
            mRingTonePlayer.start();
        } catch (Exception e) {
            e.printStackTrace();
            mRingTonePlayer.release();
            mRingTonePlayer = null;
        }
    }

    /**
     * Stops the player whether or not it is playing, then the finally block releases it and clears
     * the field, so each later start creates a fresh player.
     */
    private void stopRingTone() {
        try {
            if (mRingTonePlayer != null && mRingTonePlayer.isPlaying()) {
                Log.d(TAG, "mRingTonePlayer is stop, and mRingTonePlayer is isPlaying");
                mRingTonePlayer.stop();
            } else if (mRingTonePlayer != null) {
                Log.d(TAG, "mRingTonePlayer is stop, and mRingTonePlayer is not null");
                mRingTonePlayer.stop();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mRingTonePlayer.stop();
        } finally {
            if (mRingTonePlayer != null) {
                mRingTonePlayer.release();
                mRingTonePlayer = null;
            }
        }
    }

    /**
     * 开始震动
     *
     * @param context
     */
    public void startVibrator(Context context) {
        if (context == null) {
            Log.e(TAG, "startVibrator() -> context is null");
            return;
        }

        // A call while a thread already runs does nothing, so repeated starts keep one vibration
        // loop.
        if (mVibratorThread == null) {
            mVibratorThread = new VibratorThread(context);
            mVibratorThread.start();
            Log.d(TAG, "starting vibrator...");
        }
    }

    /**
     * 停止震动
     */
    public void stopVibrator() {
        if (mVibratorThread != null) {
            // The interrupt breaks the thread out of its sleep, and its catch and finally cancel
            // the vibrator.
            mVibratorThread.interrupt();
            try {
                // Waits at most 250 ms for the thread to end; the field is cleared either way, so
                // a later start can make a new thread.
                mVibratorThread.join(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            mVibratorThread = null;
            Log.d(TAG, "stop vibrator...");
        }
    }

    private Uri getSystemDefaultRingtoneUri(Context context) {
        if (context == null) {
            Log.e(TAG, "getSystemDefaultRingtoneUri() -> context is null");
            return null;
        }

        Uri ring = null;
        try {
            // Any exception is logged and null is returned, the same as when no default ringtone
            // is set.
            ring = RingtoneManager.getActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE);
        } catch (Exception e) {
            Log.e(TAG, "getSystemDefaultRingtoneUri " + e);
        }
        return ring;
    }

    private static Uri getSystemDefaultNotificationUri() {
        Uri ring = null;
        try {
            ring = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        } catch (Exception e) {
            Log.e(TAG, "getSystemDefaultNotificationUri " + e);
        }
        return ring;
    }

    /**
     * 是否在响铃
     *
     * @return
     */
    public boolean isRing() {
        // False when no player exists, such as after stopRingTone or a failed setup.
        return mRingTonePlayer != null ? mRingTonePlayer.isPlaying() : false;
    }

    /**
     * Inner class, so it reads the outer instance's VIBRATE_LENGTH and PAUSE_LENGTH. Each cycle is
     * 1000 ms of vibration then 1000 ms of rest, repeated until interrupted.
     */
    class VibratorThread extends Thread {
        private Vibrator mVibrator;

        public VibratorThread(Context context) {
            mVibrator = (Vibrator) context.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        }

        @Override
        public void run() {
            Log.d(TAG, "VibratorThread#start vibrating.");
            try {
                while (true) {
                    // From Lollipop the vibration is tagged with ringtone usage through
                    // AudioAttributes; older versions use the plain overload.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        final AudioAttributes vibrationAudioAttributes = new AudioAttributes.Builder()
                                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                                .setUsage(AudioAttributes.USAGE_NOTIFICATION_RINGTONE).build();
                        mVibrator.vibrate(VIBRATE_LENGTH, vibrationAudioAttributes);
                    } else {
                        mVibrator.vibrate(VIBRATE_LENGTH);
                    }
                    // vibrate returns at once, so the sleep covers the vibration plus the pause,
                    // 2000 ms in total.
                    Thread.sleep(VIBRATE_LENGTH + PAUSE_LENGTH);
                }
            } catch (InterruptedException e) {
                mVibrator.cancel();
            } finally {
                mVibrator.cancel();
            }
            Log.d(TAG, "VibratorThread#stop vibrating.");
        }
    }

    private static String getMsgRingFileName() {
        return "alert.mp3";
    }

    private static String getPhoneRingFileName() {
        return "ring.mp3";
    }

    /**
     * The wake lock is taken when the task is posted, keeping the device awake through the
     * debounce delay, and each path through run releases it before returning. The sound is the
     * bundled raw resource alert, addressed by an android.resource URI.
     */
    private static class PlayRingtoneTask implements Runnable {

        private static final String TAG = "PlayRingtoneTask";

        private Context mContext;
        private WakeLock mWakeLock;
        private Uri msgRingUri;

        public PlayRingtoneTask(Context context) {
            this.mContext = context;
            this.mWakeLock = acquireWakeLock(context, TAG);
        }

        @Override
        public void run() {
            final AudioManager audioManager = (AudioManager) mContext.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            // Silent and vibrate modes skip the sound, but the wake lock is still released below.
            if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                // ringerMode 是静音或者震动模式的话就不播放声音
            } else {
                // A fresh local player per run; the completion and error listeners release it, and
                // no field keeps it.
                MediaPlayer mMediaPlayer = new MediaPlayer();
                mMediaPlayer.reset();
                mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
                try {
                    msgRingUri = Uri.parse("android.resource://" +
                            mContext.getApplicationContext().getPackageName() + "/" + R.raw.alert);
                    mMediaPlayer.setDataSource(mContext, msgRingUri);
                    mMediaPlayer.prepare();
                } catch (Throwable e) {
                    Log.e(TAG, "#playNewMsgRingtone", e);
                    // Clearing playTime means a failed preparation does not throttle the next
                    // call.
                    playTime = 0L;
                    mMediaPlayer.release();
                    releaseWakeLock(mWakeLock);
                    mWakeLock = null;
                    return;
                }
                mMediaPlayer.setOnCompletionListener(new OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer player) {
                        playTime = 0L;
                        player.release();
                    }
                });
                mMediaPlayer.setOnErrorListener(new OnErrorListener() {

                    @Override
                    public boolean onError(MediaPlayer player, int what, int extra) {
                        playTime = 0L;
                        player.release();
                        return true;
                    }
                });
                // Set just before start, so calls within the repeat interval are dropped;
                // completion or error resets it to 0 and lets the next call pass at once.
                playTime = System.currentTimeMillis();
                mMediaPlayer.start();
            }
            releaseWakeLock(mWakeLock);
            mWakeLock = null;
        }
    }

    /**
     * Like PlayRingtoneTask, holds a wake lock from posting until run ends, but only checks for
     * silent mode: vibrate and normal modes both vibrate.
     */
    private static class VibrateTask implements Runnable {

        private static final String TAG = "VibrateTask";

        private Context mContext;
        private WakeLock mWakeLock;

        public VibrateTask(Context context) {
            this.mContext = context;
            this.mWakeLock = acquireWakeLock(context, TAG);
        }

        @Override
        public void run() {
            final AudioManager audioManager = (AudioManager) mContext.getApplicationContext()
                    .getSystemService(Context.AUDIO_SERVICE);
            int ringerMode = audioManager.getRingerMode();
            if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                // Silent模式下不震动
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                long[] pattern = {0, 350, 200, 350};
                // The pattern and a repeat argument of -1 are passed to VibrateUtils.vibrate.
                VibrateUtils.vibrate(mContext, pattern, -1);
            }
            releaseWakeLock(mWakeLock);
            mWakeLock = null;
        }
    }
}
