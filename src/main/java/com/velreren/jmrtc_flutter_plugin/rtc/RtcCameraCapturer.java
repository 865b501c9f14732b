/*
 * Opens one local camera through WebRTC's Camera1 enumerator and feeds its frames into a video
 * source built from a native handle, with a single shared instance holding the capturer, source
 * and texture helper between calls. initialize must run first so the application context and
 * method channel are set before openLocalCamera. openLocalCamera picks a camera, starts capture,
 * and stays a no-op while a capturer exists; switchCamera flips lenses asynchronously;
 * closeLocalCamera releases everything and clears the fields so the camera can be opened again.
 * Camera errors and disconnects are forwarded to Dart on the main thread.
 */
package com.velreren.jmrtc_flutter_plugin.rtc;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.velreren.jmrtc_flutter_plugin.Log;
import com.velreren.jmrtc_flutter_plugin.utils.ConstraintsMap;

import io.flutter.plugin.common.MethodChannel;

import org.webrtc.Camera1Enumerator;
import org.webrtc.CameraEnumerator;
import org.webrtc.CameraVideoCapturer;
import org.webrtc.SurfaceTextureHelper;
import org.webrtc.VideoCapturer;
import org.webrtc.VideoSource;

public class RtcCameraCapturer {
    private static final String TAG = "RtcCameraCapturer";
    private static RtcCameraCapturer _sInstance = null;

    private Context mAppContext;
    private MethodChannel mMethodChannel;
    private VideoCapturer mVideoCapturer = null;
    private VideoSource mVideoSource = null;
    private SurfaceTextureHelper mSurfaceTextureHelper = null;
    /**
     * Reports front-facing before any camera has opened; it is then set by capturer creation or by
     * a completed switch.
     */
    private boolean mUsingFrontCamera = true;
    /**
     * Volatile because the switch callback clears it from the capturer's own thread, and later
     * switchCamera calls must see that.
     */
    private volatile boolean mSwitchingCamera;

    public native long JNIgetNativeVideoSource();


    public static RtcCameraCapturer instance() {
        if (_sInstance == null) {
            _sInstance = new RtcCameraCapturer();
        }
        return _sInstance;
    }

    public RtcCameraCapturer() {
    }


    public void initialize(Context context, MethodChannel methodChannel) {
        mAppContext = context.getApplicationContext();
        mMethodChannel = methodChannel;
    }


    /**
     * Tries a matching-facing camera first, then falls back to the first device that yields a
     * capturer, and records which facing was actually chosen. For example, with preferFrontCam
     * true and only back cameras present, the first pass finds nothing, the second returns the
     * first back camera and mUsingFrontCamera becomes false. An empty device list returns null.
     */
    private VideoCapturer createCameraCapturer(
            boolean preferFrontCam,
            CameraEnumerator enumerator,
            CameraVideoCapturer.CameraEventsHandler eventsHandler) {
        String[] deviceNames = enumerator.getDeviceNames();

        Log.d(TAG, "Looking for cameras with prefer front camera:" + preferFrontCam);
        for (String deviceName : deviceNames) {
            if (preferFrontCam == enumerator.isFrontFacing(deviceName)) {
                CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);
                if (videoCapturer != null) {
                    mUsingFrontCamera = preferFrontCam;
                    return videoCapturer;
                }
            }
        }

        Log.d(TAG, "Looking for other cameras.");
        for (String deviceName : deviceNames) {
            CameraVideoCapturer videoCapturer = enumerator.createCapturer(deviceName, eventsHandler);
            if (videoCapturer != null) {
                mUsingFrontCamera = enumerator.isFrontFacing(deviceName);
                return videoCapturer;
            }
        }

        return null;
    }


    public boolean isUsingFrontCamera() {
        return mUsingFrontCamera;
    }


    /**
     * Returning true means only that the switch was requested; the outcome arrives later in the
     * handler. A second call while one is pending returns false instead of stacking switches.
     */
    public boolean switchCamera() {
        if (mVideoCapturer == null || mSwitchingCamera) {
            Log.e(TAG, "switchCamera failed isSwitchingCamera:" + mSwitchingCamera);
            return false;
        }
        if (!(mVideoCapturer instanceof CameraVideoCapturer)) {
            Log.e(TAG, "switchCamera failed capturer is not CameraVideoCapturer instance");
            return false;
        }

        Log.d(TAG, "switching camera...");
        mSwitchingCamera = true;
        final CameraVideoCapturer cameraVideoCapturer = (CameraVideoCapturer) mVideoCapturer;
        cameraVideoCapturer.switchCamera(new CameraVideoCapturer.CameraSwitchHandler() {
            @Override
            public void onCameraSwitchDone(boolean b) {
                Log.d(TAG, "switching success");
                mSwitchingCamera = false;
                // The callback's argument tells whether the new camera faces front, so the stored
                // facing follows the real result.
                mUsingFrontCamera = b; // is front camera
            }

            @Override
            public void onCameraSwitchError(String errorDescription) {
                Log.e(TAG, "switchCamera CAN NOT SWITCH CAMERA:" + errorDescription);
                // The flag is cleared on failure as well, or every later switch would be refused.
                mSwitchingCamera = false;
            }
        });

        return true;
    }

    /**
     * Returns 0 on success or when a camera is already open (width, height and fps are then
     * ignored), 100 when no capturer could be created, and -1 when setup throws.
     */
    public int openLocalCamera(int width, int height, int fps, boolean usingFrontCamera) {
        if (mVideoCapturer == null) {
            CameraVideoCapturer.CameraEventsHandler eventsHandler = new CameraVideoCapturer.CameraEventsHandler() {
                @Override
                public void onCameraError(String errorDescription) {
                    Log.e(TAG, "onCameraError: " + errorDescription);

                    // Flutter method channels must be invoked on the platform main thread, so the
                    // event is posted to the main looper.
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMethodChannel != null) {
                                ConstraintsMap arg = new ConstraintsMap();
                                arg.putString("errorDescription", errorDescription);
                                mMethodChannel.invokeMethod("onCameraError", arg.toMap());
                            }
                        }
                    });
                }

                @Override
                public void onCameraDisconnected() {
                    Log.e(TAG, "onCameraDisconnected");

                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (mMethodChannel != null) {
                                mMethodChannel.invokeMethod("onCameraDisconnected", null);
                            }
                        }
                    });
                }

                @Override
                public void onCameraFreezed(String errorDescription) {
                    Log.e(TAG, "onCameraFreezed: " + errorDescription);
                }

                @Override
                public void onCameraOpening(String cameraName) {
                    Log.i(TAG, "onCameraOpening: " + cameraName);
                }

                @Override
                public void onFirstFrameAvailable() {
                    Log.i(TAG, "onFirstFrameAvailable");
                }

                @Override
                public void onCameraClosed() {
                    Log.w(TAG, "onCameraClosed");
                }
            };

            try {
                // The false argument asks for byte-buffer frames rather than capture into
                // textures.
                CameraEnumerator enumerator = new Camera1Enumerator(false);
                mVideoCapturer = createCameraCapturer(usingFrontCamera, enumerator, eventsHandler);
                if (mVideoCapturer == null) {
                    Log.e(TAG, "createCameraCapturer failed");
                    return 100;
                }
                // The source must exist before initialize, because the capturer delivers frames to
                // this source's observer.
                mVideoSource = new org.webrtc.VideoSource(this.JNIgetNativeVideoSource());
                mSurfaceTextureHelper = SurfaceTextureHelper.create("SurfaceTextureHelper Camera", null);
                mVideoCapturer.initialize(mSurfaceTextureHelper, mAppContext, mVideoSource.getCapturerObserver());
                mVideoCapturer.startCapture(width, height, fps);
                Log.i(TAG, "openLocalCamera successful, start capture video...");
            } catch (Exception e) {
                Log.e(TAG, "openLocalCamera FAILED:", e);
                // Releases whatever was created before the failure, so the next open starts from
                // null fields.
                closeLocalCamera();
                mVideoCapturer = null;
                mVideoSource = null;
                mSurfaceTextureHelper = null;
                return -1;
            }
        }
        return 0;
    }


    /**
     * Each resource is released in its own try so a failure in one still lets the other be
     * disposed. Capture is stopped before the capturer is disposed. The fields are cleared and 0
     * is returned even when nothing was open or a dispose threw.
     */
    public int closeLocalCamera() {
        Log.i(TAG, "closeLocalCamera");
        try {
            if (mVideoCapturer != null) {
                mVideoCapturer.stopCapture();
                mVideoCapturer.dispose();
            }
        } catch (Exception e) {
            Log.e(TAG, "closeLocalCamera dispose mVideoCapturer FAILED:", e);
        }

        try {
            if (mSurfaceTextureHelper != null) {
                mSurfaceTextureHelper.dispose();
            }
        } catch (Exception e) {
            Log.e(TAG, "closeLocalCamera SurfaceTextureHelper FAILED:" + e);
        }

        Log.i(TAG, "closeLocalCamera finish");
        mVideoCapturer = null;
        mSurfaceTextureHelper = null;
        mVideoSource = null;
        return 0;
    }


    /**
     * Only the capturer field is checked; a failed open leaves it null, so this reports false.
     */
    public boolean isLocalCameraOpened() {
        return mVideoCapturer != null;
    }

}
