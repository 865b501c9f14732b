/*
 * Connects a Flutter plugin to the native WebRTC library "jmrtc" and keeps two registries: texture
 * renderers keyed by Flutter texture id, and video capturers keyed by a stream id string. A
 * renderer wraps a Flutter surface texture, a native sink handle and an event channel. A camera
 * capturer feeds a natively created video source, whose handle is described to native code as
 * JSON. addVideoSink and removeVideoSink join the two registries by attaching or detaching a
 * renderer's sink on a capturer's source. initialize must run first, because createRenderer,
 * openCamera and createAudioDeviceModule read the context, messenger and texture registry it
 * stores.
 */
package com.jm.sdk.jmrtc.manager;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.LongSparseArray;

import com.velreren.jmrtc_flutter_plugin.Log;
import com.velreren.jmrtc_flutter_plugin.rtc.AudioRecordProxy;
import com.velreren.jmrtc_flutter_plugin.rtc.AudioTrackProxy;
import com.jm.sdk.jmrtc.renderer.FlutterSurfaceTextureRenderer;
import com.velreren.jmrtc_flutter_plugin.utils.ConstraintsMap;
import com.jm.sdk.jmrtc.utils.EglBaseContextProvider;
import com.jm.sdk.jmrtc.video.RtcCameraCapturer;
import com.jm.sdk.jmrtc.video.RtcVideoCapturer;
import com.jm.sdk.jmrtc.video.RtcVideoSource;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.view.TextureRegistry;

import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;

import org.webrtc.CameraVideoCapturer;
import org.webrtc.ContextUtils;
import org.webrtc.CustomHardwareVideoDecoderFactory;
import org.webrtc.CustomHardwareVideoEncoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.HardwareCodecSupport;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RtcManager {
    private static final String TAG = "RtcManager";
    static {
        System.loadLibrary("jmrtc");
    }

    /**
     * Created on the first instance() call and then returned to every later caller.
     */
    private static RtcManager _sInstance;
    /**
     * Root EGL context created along with the manager; createVideoEncoderFactory hands its context
     * to the hardware encoder factory.
     */
    private final EglBase mRootEglBase = EglBase.create();

    private Context mAppContext;
    private BinaryMessenger mMessenger;//连接RTCEngine和Flutter业务层的通道
    private MethodChannel mMethodChannel;//连接RTCEngine和Flutter业务层的通道
    private TextureRegistry mTextureRegistry;//用以创建视频流的Texture对象，用于Flutter层渲染视频流

    private EglBaseContextProvider mEglContextProvider = new EglBaseContextProvider();
    /**
     * Keyed by the long id from createSurfaceTexture; entries are added in createRenderer and
     * deleted in disposeRenderer.
     */
    private final LongSparseArray<FlutterSurfaceTextureRenderer> mTextureRenderers = new LongSparseArray<>();
    /**
     * Keyed by the videoId given to openCamera; a capturer is stored only when both initialize and
     * startCapture returned 0.
     */
    private final ConcurrentHashMap<String, RtcVideoCapturer> mVideoCapturers = new ConcurrentHashMap<>();
    /**
     * Volatile so a value set on one thread is seen by createVideoDecoderFactory on another; it
     * only affects factories created after the change.
     */
    private volatile boolean mEnableMixedVideoDecoding = false;

    public static RtcManager instance() {
        if (_sInstance == null) {
            _sInstance = new RtcManager();
        }
        return _sInstance;
    }


    public void initialize(Context appContext, BinaryMessenger messenger, TextureRegistry textureRegistry, MethodChannel methodChannel) {
        // Only the application context is kept, so the caller's context is not retained here.
        mAppContext = appContext.getApplicationContext();
        mMessenger = messenger;
        mTextureRegistry = textureRegistry;
        mMethodChannel = methodChannel;

        // ContextUtils gets the context before the native side is initialized with the same
        // context.
        ContextUtils.initialize(mAppContext);
        nativeInitialize(mAppContext);

        // Forwards every WebRTC log, since the threshold is LS_VERBOSE: errors go to Log.e,
        // warnings to Log.w, and all other severities to Log.i.
        Logging.injectLoggable(new Loggable() {
            @Override
            public void onLogMessage(String msg, Logging.Severity sev, String label) {
                switch(sev){
                    case LS_ERROR:
                        Log.e(label, msg);
                        break;
                    case LS_WARNING:
                        Log.w(label, msg);
                        break;
                    default:
                        Log.i(label, msg);
                }
            }
        }, Logging.Severity.LS_VERBOSE);
    }

    public void deInitialize() {
        // Only the native side is torn down; renderers and capturers in the registries are left as
        // they are.
        nativeDeInitialize();
    }

    public FlutterSurfaceTextureRenderer createRenderer() {
        TextureRegistry.SurfaceTextureEntry entry = mTextureRegistry.createSurfaceTexture();
        FlutterSurfaceTextureRenderer renderer = new FlutterSurfaceTextureRenderer(null, entry.surfaceTexture(), entry);
        // Each renderer gets its own event channel named after its texture id, e.g. id 7 gives
        // "FlutterWebRTC/Texture7".
        EventChannel eventChannel = new EventChannel(mMessenger, "FlutterWebRTC/Texture" + entry.id());
        renderer.setEventChannel(eventChannel);

        // The native sink wraps this renderer and is stored on it, so addVideoSink can attach it
        // and disposeRenderer can free it.
        long nativeSink = nativeCreateSink(renderer);
        renderer.setNativeSink(nativeSink);
        Log.i(TAG, "createRenderer:" + (int) entry.id());

        mTextureRenderers.put(entry.id(), renderer);
        return renderer;
    }

    /**
     * The int id is widened to long for the lookup, matching the keys stored by createRenderer.
     */
    public boolean disposeRenderer(int textureId) {
        Log.i(TAG, "disposeRenderer:" + textureId);
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            Log.e(TAG, "disposeRenderer: NOT found renderer:" + textureId);
            return false;
        }

        // The value returned by setNativeSink(0) is used as the handle to free, so the renderer no
        // longer holds a handle once it is freed; a zero handle is not freed.
        long nativeSink = renderer.setNativeSink(0);
        if (nativeSink != 0) {
            nativeFreeSink(nativeSink);
        }
        renderer.dispose();
        mTextureRenderers.delete(textureId);
        return true;
    }

    public boolean setRendererTraceTag(int textureId, String tag) {
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            Log.e(TAG, "setRendererTag: NOT found renderer:" + textureId);
            return false;
        }
        renderer.setTraceTag(tag);
        return true;
    }

    /**
     * Unlike the other lookups, a missing renderer returns false without logging an error.
     */
    public boolean resetFirstFrameRendered(int textureId) {
        Log.i(TAG, "resetFirstFrameRendered:" + textureId);
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            return false;
        }
        renderer.resetFirstFrameRendered();
        return true;
    }

    public void setEnableMixedVideoDecoding(boolean enableMixedDecoding) {
        Log.i(TAG, "setEnableMixedVideoDecoding:" + enableMixedDecoding);
        mEnableMixedVideoDecoding = enableMixedDecoding;
    }

    /**
     * Returns 0 on success, and also when videoId is already open; in that case the existing
     * capturer is kept and the new size, rate and screencast flag are ignored. A non-zero code
     * from initialize or startCapture is passed through unchanged.
     */
    public int openCamera(String videoId, String cameraId,
                          int width, int height, int frameRate,
                          boolean screenCast) {
        Log.i(TAG, "openCamera videoId:" + videoId + ", cameraId:" + cameraId + ", " +
                width + "x" + height + ", fps:" + frameRate
                + ", isScreencast:" + screenCast);

        if (mVideoCapturers.containsKey(videoId)) {
            Log.w(TAG, "openCamera: the capture is present:" + videoId);
            return 0;
        }

        RtcCameraCapturer capturer = new RtcCameraCapturer(mAppContext);
        // Camera errors and disconnects are posted to the main looper before invoking the method
        // channel, because Flutter channel calls must run on the platform thread. The other events
        // are only logged.
        int result = capturer.initialize(cameraId, new CameraVideoCapturer.CameraEventsHandler() {
            @Override
            public void onCameraError(String s) {
                Log.e(TAG, "onCameraError: " + s);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMethodChannel != null) {
                            ConstraintsMap params  = new ConstraintsMap();
                            params.putString("errorDescription", s);
                            mMethodChannel.invokeMethod("onCameraError", params.toMap());
                        }
                    }
                });
            }

            @Override
            public void onCameraDisconnected() {
                Log.e(TAG, "onCameraDisconnected");
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        if (mMethodChannel != null) {
                            mMethodChannel.invokeMethod("onCameraDisconnected", null);
                        }
                    }
                });
            }

            @Override
            public void onCameraFreezed(String s) {
                Log.e(TAG, "onCameraFreezed: " + s);
            }

            @Override
            public void onCameraOpening(String s) {
                Log.i(TAG, "onCameraOpening: " + s);
            }

            @Override
            public void onFirstFrameAvailable() {
                Log.i(TAG, "onFirstFrameAvailable");
            }

            @Override
            public void onCameraClosed() {
                Log.w(TAG, "onCameraClosed");
            }
        });
        if (result == 0) {
            // The source is created with alignTimestamps set to true, and screenCast is passed
            // through.
            RtcVideoSource rtcSource = new RtcVideoSource(nativeCreateVideoSource(screenCast, true));
            result = capturer.startCapture(width, height, frameRate, rtcSource);
            if (result == 0) {
                mVideoCapturers.put(videoId, capturer);
            }
            // Sent whenever initialize succeeded, even if startCapture then failed. For videoId
            // "cam0" and handle 12345 it sends {"streamId":"cam0", "sourceHandle":12345};
            // Locale.US keeps the %d digits ASCII.
            nativeAddOrUpdateVideoSourceDescription(String.format(Locale.US,
                    "{\"streamId\":\"%s\", \"sourceHandle\":%d}", videoId,
                    rtcSource.getNativeVideoTrackSource()));
        }
        Log.i(TAG, "open camera result:" + result);
        return result;
    }

    /**
     * Returns 0 when the id is unknown or the close succeeds. It returns 5 when the stored
     * capturer is not a camera capturer, and the entry stays because the cast fails before
     * removal. It returns 2 on any other exception; if stopCapture throws, both the entry and the
     * native description remain.
     */
    public int closeCamera(String id) {
        if (!mVideoCapturers.containsKey(id)) {
            Log.e(TAG, "closeCamera: NOT found capturer:" + id);
            return 0;
        }

        try {
            RtcCameraCapturer capturer = (RtcCameraCapturer) mVideoCapturers.get(id);
            if (capturer != null) {
                capturer.stopCapture();
            }
            mVideoCapturers.remove(id);
            nativeRemoveVideoSourceDescription(id);

        } catch (ClassCastException e) {
            Log.e(TAG, "closeCamera: it is NOT a camera capturer:" + id);
            return 5;
        } catch (Exception e) {
            Log.e(TAG, "close camera FAILED:" + id, e);
            return 2;
        }
        Log.i(TAG, "close camera done:" + id);
        return 0;
    }

    /**
     * Returns false for an unknown id, a non-camera capturer or an exception; otherwise it returns
     * the capturer's own result.
     */
    public boolean switchCamera(String videoId) {
        Log.i(TAG, "switchCamera videoId:" + videoId);
        if (!mVideoCapturers.containsKey(videoId)) {
            Log.e(TAG, "switchCamera: NOT found capturer:" + videoId);
            return false;
        }

        try {
            RtcCameraCapturer capturer = (RtcCameraCapturer) mVideoCapturers.get(videoId);
            if (capturer != null) {
                return capturer.switchCamera();
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "switchCamera: it is NOT a camera capturer:" + videoId);
        } catch (Exception e) {
            Log.e(TAG, "switchCamera FAILED:" + videoId, e);
        }
        return false;
    }

    /**
     * Failures are only logged; the caller gets no indication.
     */
    public void setZoom(String videoId, int zoomValue) {
        Log.i(TAG, "setZoom videoId:" + videoId + ", zoomValue:" + zoomValue);
        if (!mVideoCapturers.containsKey(videoId)) {
            Log.e(TAG, "setZoom: NOT found capturer:" + videoId);
            return;
        }

        try {
            RtcCameraCapturer capturer = (RtcCameraCapturer) mVideoCapturers.get(videoId);
            if (capturer != null) {
                capturer.setZoom(zoomValue);
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "setZoom: it is NOT a camera capturer:" + videoId);
        } catch (Exception e) {
            Log.e(TAG, "setZoom FAILED:" + videoId, e);
        }
    }

    /**
     * Returns 0 on every failure, which cannot be told apart from a real zoom value of 0.
     */
    public int getZoom(String videoId) {
        Log.i(TAG, "getZoom videoId:" + videoId);
        if (!mVideoCapturers.containsKey(videoId)) {
            Log.e(TAG, "getZoom: NOT found capturer:" + videoId);
            return 0;
        }

        try {
            RtcCameraCapturer capturer = (RtcCameraCapturer) mVideoCapturers.get(videoId);
            if (capturer != null) {
                return capturer.getZoom();
            }
        } catch (ClassCastException e) {
            Log.e(TAG, "getZoom: it is NOT a camera capturer:" + videoId);
        } catch (Exception e) {
            Log.e(TAG, "getZoom FAILED:" + videoId, e);
        }
        return 0;
    }

    /**
     * Accepts any RtcVideoCapturer, not just cameras, and returns 0 when none is registered. This
     * is the source handle, whereas openCamera's description carries the track source handle.
     */
    public long getVideoSourceHandle(String videoId) {
        RtcVideoCapturer capturer = mVideoCapturers.get(videoId);
        if (capturer != null) {
            return capturer.getVideoSource().getNativeVideoSource();
        }
        return 0;
    }

    /**
     * Both lookups must succeed before the renderer's native sink handle is attached to the
     * capturer's source.
     */
    public boolean addVideoSink(String sourceVideoId, long textureId) {
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            Log.e(TAG, "addVideoSink:Not found texture renderer for textureId:" + textureId);
            return false;
        }

        RtcVideoCapturer capturer = mVideoCapturers.get(sourceVideoId);
        if (capturer == null) {
            Log.e(TAG, "addVideoSink:Not found video source for sourceVideoId:" + sourceVideoId);
            return false;
        }

        capturer.getVideoSource().addVideoSink(renderer.getNativeSink());
        return true;
    }

    /**
     * Mirrors addVideoSink and detaches the same native sink handle from the source.
     */
    public boolean removeVideoSink(String sourceVideoId, long textureId) {
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            Log.e(TAG, "removeVideoSink:Not found texture renderer for textureId:" + textureId);
            return false;
        }

        RtcVideoCapturer capturer = mVideoCapturers.get(sourceVideoId);
        if (capturer == null) {
            Log.e(TAG, "removeVideoSink:Not found video source for sourceVideoId:" + sourceVideoId);
            return false;
        }

        capturer.getVideoSource().removeSink(renderer.getNativeSink());
        return true;
    }

    /**
     * The hardware encoder factory shares the root EGL context and is wrapped in a
     * DefaultVideoEncoderFactory.
     */
    public VideoEncoderFactory createVideoEncoderFactory() {
        CustomHardwareVideoEncoderFactory hwVideoEncoderFactory = new CustomHardwareVideoEncoderFactory(
                mRootEglBase.getEglBaseContext(),
                true,
                true);
        return new DefaultVideoEncoderFactory(hwVideoEncoderFactory);
    }

    /**
     * mEnableMixedVideoDecoding is read once here, so later changes do not affect factories that
     * were already returned.
     */
    public VideoDecoderFactory createVideoDecoderFactory() {
        CustomHardwareVideoDecoderFactory videoDecoderFactory =
                new CustomHardwareVideoDecoderFactory(null);
        videoDecoderFactory.setEnableMixedDecoding(mEnableMixedVideoDecoding);
        // Decoders whose names start with "OMX.qcom." are preferred.
        videoDecoderFactory.addPreferredCodecPrefix("OMX.qcom." );
        return videoDecoderFactory;
    }

    /**
     * Recorded samples go to the AudioRecordProxy singleton and played samples to the
     * AudioTrackProxy singleton. The returned value is the native pointer produced by getNative
     * for the given context handle.
     */
    public long createAudioDeviceModule(long contextHandle) {
        JavaAudioDeviceModule adm = JavaAudioDeviceModule.builder(mAppContext)
                .setSamplesReadyCallback(AudioRecordProxy.getInstance())
                .setAudioTrackSamplesReadyCallback(AudioTrackProxy.getInstance())
                .createAudioDeviceModule();
        return adm.getNative(contextHandle);
    }

    public boolean isSupportH265(){
        // True only when hardware supports both encoding and decoding of "video/hevc".
        return HardwareCodecSupport.supportsHardwareEncodeAndDecode("video/hevc");
    }

    public Context appContext() {return mAppContext;}
    /**
     * Returns a native sink handle; the renderer and disposeRenderer treat 0 as "no sink".
     */
    private native long nativeCreateSink(VideoSink videoSink);
    private native void nativeFreeSink(long nativeSink);

    /**
     * Returns the raw native source handle that openCamera wraps in an RtcVideoSource.
     */
    public native long nativeCreateVideoSource(boolean isScreencast, boolean alignTimestamps);
    public native void nativeFreeVideoSource(long nativeSource);
    public native void nativeInitialize(Context appContext);
    public native void nativeDeInitialize();
    public native void nativeAddOrUpdateVideoSourceDescription(String videoSourceDescriptionJson);
    public native void nativeRemoveVideoSourceDescription(String streamId);
    public native int nativeWriteLog(int priority, String tag, String message);
    public native int nativeFlushLog();
}
