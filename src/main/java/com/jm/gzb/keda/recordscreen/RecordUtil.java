package com.jm.gzb.keda.recordscreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.jm.gzb.R;

import java.lang.ref.WeakReference;
import java.util.Locale;

/**
 * Screen recording from a page with a record button: asks for screen capture (the page gets the
 * answer in onActivityResult with RECORD_REQUEST_CODE and starts ScreenRecordService), shows the
 * elapsed time on the button while recording, and stops the recording.
 */
public class RecordUtil {

    public static final int RECORD_REQUEST_CODE = 1;

    private static RecordUtil sInstance;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private WeakReference<Activity> mActivity = new WeakReference<>(null);
    private WeakReference<TextView> mButton = new WeakReference<>(null);
    private long mStartTime;

    private final Runnable mTick = new Runnable() {
        @Override
        public void run() {
            TextView button = mButton.get();
            if (button == null) {
                return;
            }
            long seconds = (System.currentTimeMillis() - mStartTime) / 1000;
            button.setText(button.getContext().getString(R.string.record_video_recording,
                    String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60)));
            mHandler.postDelayed(this, 1000);
        }
    };

    public static synchronized RecordUtil getInstance() {
        if (sInstance == null) {
            sInstance = new RecordUtil();
        }
        return sInstance;
    }

    public void attchView(Activity activity, TextView recordButton) {
        mActivity = new WeakReference<>(activity);
        mButton = new WeakReference<>(recordButton);
    }

    /**
     * Asks the user to allow screen capture.
     */
    public void StartRecorder() {
        Activity activity = mActivity.get();
        if (activity == null) {
            return;
        }
        MediaProjectionManager manager = (MediaProjectionManager) activity.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        if (manager != null) {
            activity.startActivityForResult(manager.createScreenCaptureIntent(), RECORD_REQUEST_CODE);
        }
    }

    /**
     * Recording has started: the button counts the time from now.
     */
    public void removeCallbacksAndPostDelayed() {
        mHandler.removeCallbacksAndMessages(null);
        mStartTime = System.currentTimeMillis();
        mHandler.post(mTick);
    }

    public void removeCallbacksAndMessages() {
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Stops the recording, which saves the file, and the time display.
     */
    public void release(Context context) {
        removeCallbacksAndMessages();
        context.stopService(new Intent(context, ScreenRecordService.class));
    }
}
