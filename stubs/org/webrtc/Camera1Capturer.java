// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

import android.content.Context;
import android.hardware.Camera;

/**
 * Capturer on android.hardware.Camera. It opens the camera in the asked format (the supported
 * preview size nearest the asked one, a frame-rate range that covers the asked rate), runs its
 * preview until close and reports the camera events (device errors through the camera's error
 * callback); no frames are delivered (there is no GL texture to capture into). Zoom uses the
 * camera's parameters.
 */
public class Camera1Capturer implements CameraVideoCapturer {
    private final CameraEventsHandler eventsHandler;
    private String deviceName;
    private Context applicationContext;
    private CapturerObserver capturerObserver;
    private Camera camera;
    private int width;
    private int height;
    private int framerate;

    public Camera1Capturer(String deviceName, CameraEventsHandler eventsHandler, boolean captureToTexture) {
        this.deviceName = deviceName;
        this.eventsHandler = eventsHandler;
    }

    @Override
    public void initialize(SurfaceTextureHelper surfaceTextureHelper, Context applicationContext,
                           CapturerObserver capturerObserver) {
        this.applicationContext = applicationContext;
        this.capturerObserver = capturerObserver;
    }

    @Override
    public synchronized void startCapture(int width, int height, int framerate) {
        if (capturerObserver == null) {
            throw new IllegalStateException("startCapture called before initialize");
        }
        if (camera != null) {
            return;
        }
        this.width = width;
        this.height = height;
        this.framerate = framerate;
        boolean started = openCamera();
        capturerObserver.onCapturerStarted(started);
    }

    private boolean openCamera() {
        int index = Camera1Enumerator.cameraIndex(deviceName);
        if (eventsHandler != null) {
            eventsHandler.onCameraOpening(deviceName);
        }
        try {
            if (index < 0 || index >= Camera.getNumberOfCameras()) {
                throw new RuntimeException("Unknown camera: " + deviceName);
            }
            camera = Camera.open(index);
            if (camera == null) {
                throw new RuntimeException("Camera " + index + " could not be opened");
            }
            // Errors of the camera device while it is open.
            camera.setErrorCallback((error, c) -> {
                if (eventsHandler == null) {
                    return;
                }
                if (error == Camera.CAMERA_ERROR_EVICTED) {
                    eventsHandler.onCameraDisconnected();
                } else {
                    eventsHandler.onCameraError(error == Camera.CAMERA_ERROR_SERVER_DIED
                            ? "Camera server died!" : "Camera error: " + error);
                }
            });
            Camera.Parameters parameters = camera.getParameters();
            Camera.Size size = null;
            for (Camera.Size s : parameters.getSupportedPreviewSizes()) {
                if (size == null || Math.abs(s.width - width) + Math.abs(s.height - height)
                        < Math.abs(size.width - width) + Math.abs(size.height - height)) {
                    size = s;
                }
            }
            parameters.setPreviewSize(size.width, size.height);
            // Ranges are in thousandths of a frame a second; the narrowest one that covers the asked rate.
            int[] fps = null;
            for (int[] range : parameters.getSupportedPreviewFpsRange()) {
                if (range[0] <= framerate * 1000 && framerate * 1000 <= range[1]
                        && (fps == null || range[1] - range[0] < fps[1] - fps[0])) {
                    fps = range;
                }
            }
            if (fps != null) {
                parameters.setPreviewFpsRange(fps[0], fps[1]);
            }
            camera.setParameters(parameters);
            camera.startPreview();
            return true;
        } catch (RuntimeException e) {
            if (camera != null) {
                camera.release();
            }
            camera = null;
            if (eventsHandler != null) {
                eventsHandler.onCameraError(e.getMessage());
            }
            return false;
        }
    }

    private void closeCamera() {
        if (camera != null) {
            camera.stopPreview();
            camera.release();
            camera = null;
            if (eventsHandler != null) {
                eventsHandler.onCameraClosed();
            }
        }
    }

    @Override
    public synchronized void stopCapture() throws InterruptedException {
        if (camera != null) {
            closeCamera();
            capturerObserver.onCapturerStopped();
        }
    }

    @Override
    public void dispose() {
        try {
            stopCapture();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Moves to the next camera in the list. */
    @Override
    public synchronized void switchCamera(CameraSwitchHandler switchEventsHandler) {
        int count = Camera.getNumberOfCameras();
        if (count < 2) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("No camera to switch to.");
            }
            return;
        }
        if (camera == null) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Camera switch is only possible while capturing.");
            }
            return;
        }
        closeCamera();
        deviceName = Camera1Enumerator.deviceName((Camera1Enumerator.cameraIndex(deviceName) + 1) % count);
        if (!openCamera()) {
            if (switchEventsHandler != null) {
                switchEventsHandler.onCameraSwitchError("Failed to open " + deviceName);
            }
            return;
        }
        if (switchEventsHandler != null) {
            switchEventsHandler.onCameraSwitchDone(new Camera1Enumerator(false).isFrontFacing(deviceName));
        }
    }

    /** Current zoom step, or -1 when not capturing or the camera has no zoom. */
    public synchronized int getZoom() {
        if (camera == null) {
            return -1;
        }
        Camera.Parameters parameters = camera.getParameters();
        return parameters.isZoomSupported() ? parameters.getZoom() : -1;
    }

    /** Sets the zoom step, clamped to 0..max; ignored without zoom. */
    public synchronized void setZoom(int zoom) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!parameters.isZoomSupported()) {
            return;
        }
        parameters.setZoom(Math.max(0, Math.min(zoom, parameters.getMaxZoom())));
        camera.setParameters(parameters);
    }
}
