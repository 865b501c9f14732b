/*
 * Mirrors the device screen into a recorder's input surface through a MediaProjection. The
 * constructor samples the display size and density once, and getVideoWidth and getVideoHeight
 * report that size. start binds a virtual display of the size it is given to the supplied surface.
 * stop releases the display and then ends the projection, after which start cannot create a
 * display again.
 */
package com.velreren.jmrtc_flutter_plugin.recorder;

import android.content.Context;
import android.content.res.Resources;
import android.hardware.display.DisplayManager;
import android.hardware.display.VirtualDisplay;
import android.media.projection.MediaProjection;
import android.util.DisplayMetrics;
import android.view.Surface;
import android.view.WindowManager;

import com.velreren.jmrtc_flutter_plugin.Log;

public class ScreenCaptureProvider implements AVRecorder.IVideoProvider {

    private final static String TAG = "ScreenCaptureProvider";

    private int mWidth;
    private int mHeight;
    private int mDensityDpi;
    private MediaProjection mMediaProjection;
    private VirtualDisplay mVirtualDisplay;

    public ScreenCaptureProvider(Context context, MediaProjection mp) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

        DisplayMetrics metrics = new DisplayMetrics();
        // Uses the real display metrics when a WindowManager is available, and otherwise the
        // system resources' metrics.
        if (windowManager != null) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            metrics = Resources.getSystem().getDisplayMetrics();
        }

        mWidth = metrics.widthPixels;
        mHeight = metrics.heightPixels;
        mDensityDpi = metrics.densityDpi;
        mMediaProjection = mp;
    }

    @Override
    public int getVideoWidth() {
        return mWidth;
    }

    @Override
    public int getVideoHeight() {
        return mHeight;
    }

    @Override
    public void start(Surface surface, int width, int height) {
        // Only the first start creates a display. Later calls keep the existing one, even with a
        // different surface or size, until stop clears it.
        if (mVirtualDisplay == null) {
            mVirtualDisplay = mMediaProjection.createVirtualDisplay(TAG + "-display",
                    width, height, mDensityDpi,
                    DisplayManager.VIRTUAL_DISPLAY_FLAG_PUBLIC,
                    surface, null, null);
            Log.d(TAG, "created virtual display: " + mVirtualDisplay);
        }
    }

    @Override
    public void stop() {
        // Each release sits in its own try, so a failure releasing the display still lets the
        // projection be stopped. Nulling the fields makes repeated stop calls do nothing.
        try {
            if (mVirtualDisplay != null) {
                mVirtualDisplay.release();
                mVirtualDisplay = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stop virtual display ERROR:" + e);
        }


        try {
            if (mMediaProjection != null) {
                mMediaProjection.stop();
                mMediaProjection = null;
            }
        } catch (Exception e) {
            Log.e(TAG, "stop media projection error:" + e);
        }
    }
}
