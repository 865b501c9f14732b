/*
 * Sets up the shared WebRTC runtime for the plugin: it loads the native library, creates a root
 * EGL context, wires WebRTC logging into the plugin log, and builds encoder, decoder and audio
 * device modules. It also owns the Flutter texture renderers, keyed by texture id, which are
 * created here, looked up as video sinks, reset or disposed by id. initialize must run before
 * createRenderer and createAudioDeviceModule, which rely on the messenger, texture registry and
 * context it stores.
 */
package com.velreren.jmrtc_flutter_plugin.rtc;

import android.content.Context;
import android.util.LongSparseArray;

import com.velreren.jmrtc_flutter_plugin.Log;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.EventChannel;
import io.flutter.view.TextureRegistry;

import org.webrtc.ContextUtils;
import org.webrtc.CustomHardwareVideoEncoderFactory;
import org.webrtc.DefaultVideoDecoderFactory;
import org.webrtc.DefaultVideoEncoderFactory;
import org.webrtc.EglBase;
import org.webrtc.Loggable;
import org.webrtc.Logging;
import org.webrtc.VideoDecoderFactory;
import org.webrtc.VideoEncoderFactory;
import org.webrtc.VideoSink;
import org.webrtc.audio.AudioDeviceModule;
import org.webrtc.audio.JavaAudioDeviceModule;

public class RtcManager {
    private static final String TAG = "RtcManager";
    private static RtcManager _sInstance = null;

    private EglBase mRootEglBase;
    private BinaryMessenger mMessenger;
    private TextureRegistry mTextureRegistry;
    private LongSparseArray<FlutterSurfaceTextureRenderer> mTextureRenderers;
    private Context mAppContext;

    static {
        // Runs once when the class loads, before any native method here can be called.
        System.loadLibrary("jmrtc");
    }


    public native void JNIinitialize(Context context);

    public native void JNIshutdown();

    public native int JNIwriteLog(int level, String tag, String msg);

    public native int JNIflushLog();


    public static RtcManager instance() {
        if (_sInstance == null) {
            _sInstance = new RtcManager();
        }

        return _sInstance;
    }


    public RtcManager() {
        // This EGL context is the one shared with the hardware encoder factory.
        mRootEglBase = EglBase.create();
        mTextureRenderers = new LongSparseArray<>();
    }


    public void initialize(Context context, BinaryMessenger messenger, TextureRegistry textureRegistry) {
        mAppContext = context.getApplicationContext();
        mMessenger = messenger;
        mTextureRegistry = textureRegistry;


        // ContextUtils is set before the native initialize and the log hook, so WebRTC code
        // reached from them can see the application context.
        ContextUtils.initialize(mAppContext);
        JNIinitialize(mAppContext);

        // Every WebRTC log line from verbose upward is routed here: errors and warnings keep their
        // level, and all else is logged as info. The second string is the tag and the first the
        // message.
        Logging.injectLoggable(new Loggable() {
            @Override
            public void onLogMessage(String s, Logging.Severity severity, String s1) {
                switch (severity) {
                    case LS_ERROR:
                        Log.e(s1, s);
                        break;
                    case LS_WARNING:
                        Log.w(s1, s);
                        break;
                    default:
                        Log.i(s1, s);
                        break;
                }
            }
        }, Logging.Severity.LS_VERBOSE);
    }


    public Context appContext() {
        return mAppContext;
    }


    public void shutdown() {
        this.JNIshutdown();
    }


    /**
     * Each renderer gets its own event channel named after the texture id, for example id 3 gives
     * "FlutterWebRTC/Texture3". The entry is returned so the caller can pass the id to Dart, and
     * the renderer stays in the map until disposeRenderer.
     */
    public TextureRegistry.SurfaceTextureEntry createRenderer() {
        TextureRegistry.SurfaceTextureEntry textureEntry = mTextureRegistry.createSurfaceTexture();
        FlutterSurfaceTextureRenderer renderer = new FlutterSurfaceTextureRenderer(
                textureEntry.surfaceTexture(),
                textureEntry
        );
        renderer.setEventChannel(new EventChannel(mMessenger, "FlutterWebRTC/Texture" + textureEntry.id()));

        Log.i(TAG, "createRenderer:" + (int) textureEntry.id());
        mTextureRenderers.put(textureEntry.id(), renderer);
        return textureEntry;
    }


    public boolean disposeRenderer(int textureId) {
        Log.i(TAG, "disposeRenderer:" + textureId);
        // The int id is widened to long for the map lookup; an unknown id returns false without
        // side effects.
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            return false;
        }
        // The renderer is disposed before its map entry is removed, so it can no longer be found
        // afterwards.
        renderer.dispose();
        mTextureRenderers.delete(textureId);
        return true;
    }


    public boolean resetFirstFrameRendered(int textureId) {
        Log.i(TAG, "resetFirstFrameRendered:" + textureId);
        FlutterSurfaceTextureRenderer renderer = mTextureRenderers.get(textureId);
        if (renderer == null) {
            return false;
        }
        renderer.resetFirstFrameRendered();
        return true;
    }


    public VideoEncoderFactory createVideoEncoderFactory() {
        // A new factory is built on each call, wrapping the hardware encoder factory with the
        // shared root EGL context.
        DefaultVideoEncoderFactory encoderFactory = new DefaultVideoEncoderFactory(
                new CustomHardwareVideoEncoderFactory(mRootEglBase.getEglBaseContext(), true, true)
        );

        return encoderFactory;
    }


    public VideoDecoderFactory createVideoDecoderFactory() {
        // Unlike the encoder factory, no EGL context is passed here.
        return new DefaultVideoDecoderFactory(null);
    }


    public VideoSink getVideoSinkByTextureId(long textureId) {
        try {
            // The map returns null for an unknown id, so callers get null rather than an
            // exception.
            return mTextureRenderers.get(textureId);
        } catch (Exception e) {
            return null;
        }
    }


    /**
     * The shared recording and playback proxies receive captured and played samples respectively.
     * Each call builds a new module and returns only its native pointer for the native side to
     * use.
     */
    public long createAudioDeviceModule() {
        AudioRecordProxy recordProxy = AudioRecordProxy.getInstance();
        AudioTrackProxy trackProxy = AudioTrackProxy.getInstance();

        AudioDeviceModule adm = JavaAudioDeviceModule.builder(mAppContext)
                .setSamplesReadyCallback(recordProxy)
                .setAudioTrackSamplesReadyCallback(trackProxy)
                .createAudioDeviceModule();

        return adm.getNativeAudioDeviceModulePointer();
    }

}
