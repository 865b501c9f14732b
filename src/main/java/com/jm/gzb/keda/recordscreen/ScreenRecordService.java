package com.jm.gzb.keda.recordscreen;

import android.app.Activity;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.MediaRecorder;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;
import android.os.IBinder;
import android.util.DisplayMetrics;

import androidx.core.app.NotificationCompat;

import com.jm.gzb.R;
import com.jm.gzb.notification.NotificationChannelsUtils;
import com.jm.toolkit.Log;
import com.velreren.gzb.system.AppDirectory;

import java.io.File;

/**
 * Records the screen (and the microphone when allowed) into an MP4 in the app's media folder,
 * from the screen-capture grant passed as extras "resultCode" and "data", until it is stopped.
 */
public class ScreenRecordService extends Service {

    private static final String TAG = "ScreenRecordService";
    private static final int NOTIFICATION_ID = 0x5c4e;

    private MediaProjection mProjection;
    private MediaRecorder mRecorder;
    private VirtualDisplay mDisplay;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null || mRecorder != null) {
            return START_NOT_STICKY;
        }
        startForegroundCompat();
        int resultCode = intent.getIntExtra("resultCode", Activity.RESULT_CANCELED);
        Intent data = intent.getParcelableExtra("data");
        MediaProjectionManager manager = (MediaProjectionManager) getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        try {
            mProjection = manager.getMediaProjection(resultCode, data);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            int width = metrics.widthPixels / 2 * 2;
            int height = metrics.heightPixels / 2 * 2;
            boolean withAudio = checkSelfPermission(android.Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
            File file = new File(AppDirectory.getMediaDirectory(), "screen_" + System.currentTimeMillis() + ".mp4");
            mRecorder = new MediaRecorder();
            if (withAudio) {
                mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            }
            mRecorder.setVideoSource(MediaRecorder.VideoSource.SURFACE);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            mRecorder.setOutputFile(file.getAbsolutePath());
            mRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            if (withAudio) {
                mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            }
            mRecorder.setVideoSize(width, height);
            mRecorder.setVideoFrameRate(30);
            mRecorder.setVideoEncodingBitRate(4 * 1024 * 1024);
            mRecorder.prepare();
            mDisplay = mProjection.createVirtualDisplay(TAG, width, height, metrics.densityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_AUTO_MIRROR, mRecorder.getSurface(), null, null);
            mRecorder.start();
            Log.i(TAG, "recording to " + file);
        } catch (Exception e) {
            Log.e(TAG, "can not record the screen", e);
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void startForegroundCompat() {
        NotificationChannelsUtils.createAllNotificationChannels(this);
        Notification notification = new NotificationCompat.Builder(this, NotificationChannelsUtils.OTHER_CHANNEL)
                .setSmallIcon(R.mipmap.notification_small_icon_t)
                .setContentTitle(getString(R.string.record_video))
                .build();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        } else {
            startForeground(NOTIFICATION_ID, notification);
        }
    }

    @Override
    public void onDestroy() {
        if (mRecorder != null) {
            try {
                mRecorder.stop();
            } catch (RuntimeException e) {
                Log.e(TAG, "stop recording failed:" + e);
            }
            mRecorder.release();
            mRecorder = null;
        }
        if (mDisplay != null) {
            mDisplay.release();
            mDisplay = null;
        }
        if (mProjection != null) {
            mProjection.stop();
            mProjection = null;
        }
        stopForeground(true);
        super.onDestroy();
    }
}
