// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

import android.graphics.SurfaceTexture;

/**
 * Renders frames into an EGL surface. This stand-in has no GL: it keeps the surface and the
 * render state and counts the frames it would draw (initialised, a surface present, not paused).
 */
public class EglRenderer implements VideoSink {
    private final String name;
    private EglBase.Context sharedContext;
    private Object surface;
    private boolean initialized;
    private float maxFps = Float.POSITIVE_INFINITY;
    private long framesRendered;

    public EglRenderer(String name) {
        this.name = name;
    }

    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        synchronized (this) {
            this.sharedContext = sharedContext;
            initialized = true;
        }
    }

    public void createEglSurface(SurfaceTexture surfaceTexture) {
        synchronized (this) {
            surface = surfaceTexture;
        }
    }

    /** Drops the surface, then runs completionCallback (there is no render thread to post to). */
    public void releaseEglSurface(Runnable completionCallback) {
        synchronized (this) {
            surface = null;
        }
        completionCallback.run();
    }

    public void release() {
        synchronized (this) {
            initialized = false;
            surface = null;
            sharedContext = null;
        }
    }

    /** Limits rendering to fps frames a second; 0 pauses. */
    public void setFpsReduction(float fps) {
        synchronized (this) {
            maxFps = fps;
        }
    }

    public void disableFpsReduction() {
        setFpsReduction(Float.POSITIVE_INFINITY);
    }

    public void pauseVideo() {
        setFpsReduction(0);
    }

    @Override
    public void onFrame(VideoFrame frame) {
        synchronized (this) {
            if (initialized && surface != null && maxFps > 0) {
                framesRendered++;
            }
        }
    }
}
