package com.jm.sdk.jmrtc.video;

import android.content.Context;

import com.velreren.jmrtc_flutter_plugin.Log;

import org.webrtc.Camera1Capturer;
import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceTextureHelper;

/**
 * Captures one camera into an RtcVideoSource. Results are 0 on success, 100 when no camera
 * matches (as openLocalCamera of com.velreren.jmrtc_flutter_plugin) and -1 when starting fails.
 */
public class RtcCameraCapturer extends RtcVideoCapturer {
    private static final String TAG = "RtcCameraCapturer";
    private final Context appContext;
    private CameraVideoCapturer capturer;
    private SurfaceTextureHelper surfaceTextureHelper;
    private volatile boolean switchingCamera;

    public RtcCameraCapturer(Context context) {
        appContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * Makes the capturer for cameraId, a device name of the camera list; an unknown or empty id
     * takes the first front camera, else the first camera.
     */
    public int initialize(String cameraId, CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        CameraEnumerator enumerator = new Camera1Enumerator(false);
        String[] deviceNames = enumerator.getDeviceNames();
        String chosen = null;
        for (String name : deviceNames) {
            if (name.equals(cameraId)) {
                chosen = name;
            }
        }
        for (String name : deviceNames) {
            if (chosen == null && enumerator.isFrontFacing(name)) {
                chosen = name;
            }
        }
        if (chosen == null && deviceNames.length > 0) {
            chosen = deviceNames[0];
        }
        if (chosen == null) {
            Log.e(TAG, "no camera for:" + cameraId);
            return 100;
        }
        capturer = enumerator.createCapturer(chosen, eventsHandler);
        Log.i(TAG, "initialize camera:" + chosen);
        return capturer != null ? 0 : 100;
    }

    public int startCapture(int width, int height, int frameRate, RtcVideoSource source) {
        if (capturer == null) {
            return 100;
        }
        try {
            videoSource = source;
            surfaceTextureHelper = SurfaceTextureHelper.create("RtcCameraCapturer", null);
            capturer.initialize(surfaceTextureHelper, appContext, source.getCapturerObserver());
            capturer.startCapture(width, height, frameRate);
            return 0;
        } catch (Exception e) {
            Log.e(TAG, "startCapture FAILED:", e);
            stopCapture();
            return -1;
        }
    }

    /** Stops and disposes the capturer and its helper. */
    public void stopCapture() {
        try {
            if (capturer != null) {
                capturer.stopCapture();
                capturer.dispose();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } finally {
            capturer = null;
            if (surfaceTextureHelper != null) {
                surfaceTextureHelper.dispose();
                surfaceTextureHelper = null;
            }
        }
    }

    /** True once a switch has started; false while one is pending or nothing captures. */
    public boolean switchCamera() {
        if (capturer == null || switchingCamera) {
            return false;
        }
        switchingCamera = true;
        capturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean isFrontCamera) {
                Log.i(TAG, "switchCamera done, front:" + isFrontCamera);
                switchingCamera = false;
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                Log.e(TAG, "switchCamera failed:" + errorDescription);
                switchingCamera = false;
            }
        });
        return true;
    }

    public void setZoom(int zoomValue) {
        if (capturer instanceof Camera1Capturer) {
            ((Camera1Capturer) capturer).setZoom(zoomValue);
        }
    }

    /** The zoom step, or -1 when the camera has none. */
    public int getZoom() {
        if (capturer instanceof Camera1Capturer) {
            return ((Camera1Capturer) capturer).getZoom();
        }
        return -1;
    }
}
