/*
 * An EglRenderer subclass that draws WebRTC video frames into a Flutter SurfaceTexture and reports
 * frame events to Dart. The constructor initializes EGL with the shared root context and stores
 * the texture and its registry id. Creating the EGL surface waits until the first frame, when the
 * texture buffer is sized to the rotated frame. Before handing a frame to EglRenderer, onFrame
 * sends first-frame, size and rotation events through the sink installed by setEventChannel.
 * layoutLock guards the layout state, and dispose releases the renderer, the stream handler and
 * the texture entry.
 */
package com.velreren.jmrtc_flutter_plugin.rtc;

import android.graphics.SurfaceTexture;

import com.velreren.jmrtc_flutter_plugin.Log;
import com.velreren.jmrtc_flutter_plugin.utils.AnyThreadSink;
import com.velreren.jmrtc_flutter_plugin.utils.ConstraintsMap;
import com.velreren.jmrtc_flutter_plugin.utils.EglUtils;

import io.flutter.plugin.common.EventChannel;
import io.flutter.view.TextureRegistry;

import java.util.concurrent.CountDownLatch;

import org.webrtc.EglBase;
import org.webrtc.EglRenderer;
import org.webrtc.GlRectDrawer;
import org.webrtc.RendererCommon;
import org.webrtc.ThreadUtils;
import org.webrtc.VideoFrame;

public class FlutterSurfaceTextureRenderer extends EglRenderer {

    private static final String TAG = "FlutterSurfaceTextureRenderer";
    private final Object layoutLock = new Object();
    private RendererCommon.RendererEvents rendererEvents;

    private boolean isFirstFrameRendered;
    private int rotatedFrameWidth;
    private int rotatedFrameHeight;
    private int frameRotation;
    private boolean isRenderingPaused;
    private EventChannel eventChannel;
    EventChannel.EventSink eventSink;
    private long id = -1;
    private SurfaceTexture texture;
    private TextureRegistry.SurfaceTextureEntry entry;
    private int frameWidth, frameHeight;

    public FlutterSurfaceTextureRenderer(SurfaceTexture texture, TextureRegistry.SurfaceTextureEntry entry) {
        // Must run on the main thread, because init and surfaceCreated both check for it.
        // surfaceCreated only stores the texture and does not create an EGL surface.
        super("name");
        init(EglUtils.getRootEglBaseContext(), rendererEvents);
        surfaceCreated(texture);
        id = entry.id();
        this.texture = texture;
        this.entry = entry;
    }

    /**
     * Uses a plain EGL config and a GlRectDrawer.
     */
    public void init(
            EglBase.Context sharedContext, RendererCommon.RendererEvents rendererEvents) {
        init(sharedContext, rendererEvents, EglBase.CONFIG_PLAIN, new GlRectDrawer());
    }

    public void init(EglBase.Context sharedContext,
                     RendererCommon.RendererEvents rendererEvents, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        ThreadUtils.checkIsOnMainThread();
        this.rendererEvents = rendererEvents;
        // Rotated size 0x0 never matches a real frame and rotation -1 matches none. So after init,
        // the next frame resizes the texture, creates the EGL surface and reports its rotation.
        synchronized (layoutLock) {
            isFirstFrameRendered = false;
            rotatedFrameWidth = 0;
            rotatedFrameHeight = 0;
            frameRotation = -1;
        }
        super.init(sharedContext, configAttributes, drawer);
    }

    /**
     * Routes the base-class entry point through the four-argument init, so the layout state is
     * reset there too, with no renderer events.
     */
    @Override
    public void init(EglBase.Context sharedContext, int[] configAttributes, RendererCommon.GlDrawer drawer) {
        init(sharedContext, null /* rendererEvents */, configAttributes, drawer);
    }

    public void dispose() {
        // The renderer is released first, then the Dart stream handler is removed and the texture
        // entry is released; the entry must not be used afterwards.
        release();

        if (eventChannel != null) {
            eventChannel.setStreamHandler(null);
        }
        eventSink = null;
        entry.release();
    }

    public void setEventChannel(EventChannel eventChannel) {
        this.eventChannel = eventChannel;
        if (this.eventChannel != null) {
            this.eventChannel.setStreamHandler(
                    new EventChannel.StreamHandler() {
                        @Override
                        public void onListen(Object o, EventChannel.EventSink sink) {
                            // The sink is replaced on each listen and cleared on cancel. While it
                            // is null, onFrame sends no events.
                            eventSink = new AnyThreadSink(sink);
                        }

                        @Override
                        public void onCancel(Object o) {
                            eventSink = null;
                        }
                    });
        }
    }


    public void setFpsReduction(float fps) {
        synchronized (layoutLock) {
            // An fps of exactly 0 marks rendering as paused, which makes onFrame skip all
            // first-frame, size and rotation handling. Any other value resumes it.
            isRenderingPaused = fps == 0f;
        }
        super.setFpsReduction(fps);
    }

    public void disableFpsReduction() {
        synchronized (layoutLock) {
            isRenderingPaused = false;
        }
        super.disableFpsReduction();
    }

    public void pauseVideo() {
        synchronized (layoutLock) {
            isRenderingPaused = true;
        }
        super.pauseVideo();
    }

    public void onFrame(VideoFrame frame) {
        // Runs before super.onFrame, so the EGL surface exists at the frame's rotated size when
        // the base renderer receives the frame.
        updateFrameDimensionsAndReportEvents(frame);
        super.onFrame(frame);
    }


    public void surfaceCreated(final SurfaceTexture texture) {
        ThreadUtils.checkIsOnMainThread();
        this.texture = texture;
    }


    public void surfaceDestroyed() {
        ThreadUtils.checkIsOnMainThread();
        // Blocks the main thread until the render thread has released the EGL surface.
        final CountDownLatch completionLatch = new CountDownLatch(1);
        releaseEglSurface(
                new Runnable() {
                    @Override
                    public void run() {
                        completionLatch.countDown();
                    }
                });
        ThreadUtils.awaitUninterruptibly(completionLatch);
    }

    private void updateFrameDimensionsAndReportEvents(VideoFrame frame) {
        synchronized (layoutLock) {
            if (isRenderingPaused) {
                return;
            }
            // Read once, so the whole update uses a single sink value even if onCancel clears the
            // field in the meantime.
            final EventChannel.EventSink sink = eventSink;

            // Frames that arrive before a listener is attached do not use up this event. It is
            // sent on the first frame that has a sink.
            if (!isFirstFrameRendered && sink != null) {
                isFirstFrameRendered = true;
                ConstraintsMap event = new ConstraintsMap();
                event.putString("event", "didFirstFrameRendered");
                event.putLong("id", this.id);
                Log.i(TAG, "didFirstFrameRendered");
                sink.success(event.toMap());
            }

            // The rotated size drives the texture buffer. A 640x480 frame rotated by 90 gives
            // 480x640, so the buffer is set to 480x640 and a new EGL surface is made. This runs
            // even without a sink.
            if (rotatedFrameWidth != frame.getRotatedWidth()
                    || rotatedFrameHeight != frame.getRotatedHeight()) {
                rotatedFrameWidth = frame.getRotatedWidth();
                rotatedFrameHeight = frame.getRotatedHeight();
                Log.i(TAG, "set default buffer size "+this.rotatedFrameWidth+"x"+this.rotatedFrameHeight);
                texture.setDefaultBufferSize(frame.getRotatedWidth(), frame.getRotatedHeight());
                createEglSurface(texture);
            }

            // Compares the unrotated buffer size. Without a sink the stored size stays unchanged,
            // so the event is still sent once a listener appears.
            if ((this.frameWidth != frame.getBuffer().getWidth() || this.frameHeight != frame.getBuffer().getHeight()) && sink != null) {
                this.frameWidth = frame.getBuffer().getWidth();
                this.frameHeight = frame.getBuffer().getHeight();
                ConstraintsMap event = new ConstraintsMap();
                event.putString("event", "didTextureChangeVideoSize");
                event.putLong("id", this.id);
                event.putDouble("width", this.frameWidth);
                event.putDouble("height", this.frameHeight);
                Log.i(TAG, "didTextureChangeVideoSize:"+this.frameWidth+"*"+this.frameHeight);
                sink.success(event.toMap());
            }

            // The initial -1 makes the first frame that has a sink report its rotation, for
            // example 0.
            if (this.frameRotation != frame.getRotation() && sink != null) {
                this.frameRotation = frame.getRotation();
                ConstraintsMap event = new ConstraintsMap();
                event.putString("event", "didTextureChangeRotation");
                event.putLong("id", this.id);
                event.putInt("rotation", this.frameRotation);
                Log.i(TAG, "didTextureChangeRotation:"+this.frameRotation);
                sink.success(event.toMap());
            }
        }
    }

    public void resetFirstFrameRendered() {
        // The next frame that has a sink sends didFirstFrameRendered again.
        this.isFirstFrameRendered = false;
    }
}
