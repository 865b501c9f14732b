package com.jm.sdk.jmrtc.renderer;

import android.graphics.SurfaceTexture;

import com.velreren.jmrtc_flutter_plugin.Log;

import io.flutter.view.TextureRegistry;

import org.webrtc.EglBase;

/**
 * The Flutter texture renderer of com.velreren.jmrtc_flutter_plugin, with the texture id, the
 * handle of the native sink that feeds it, and a trace tag for its log lines.
 */
public class FlutterSurfaceTextureRenderer extends com.velreren.jmrtc_flutter_plugin.rtc.FlutterSurfaceTextureRenderer {
    private static final String TAG = "FlutterSurfaceTextureRenderer";
    private final long textureId;
    private long nativeSink;
    private String traceTag;

    /**
     * sharedContext may be null: the renderer always shares the root EGL context
     * (com.velreren.jmrtc_flutter_plugin.utils.EglUtils).
     */
    public FlutterSurfaceTextureRenderer(EglBase.Context sharedContext, SurfaceTexture texture,
                                         TextureRegistry.SurfaceTextureEntry entry) {
        super(texture, entry);
        textureId = entry.id();
    }

    public long getTextureId() {
        return textureId;
    }

    public long getNativeSink() {
        return nativeSink;
    }

    /** Returns the handle held before. */
    public long setNativeSink(long nativeSink) {
        long old = this.nativeSink;
        this.nativeSink = nativeSink;
        return old;
    }

    public void setTraceTag(String tag) {
        traceTag = tag;
        Log.i(TAG, "texture " + textureId + " trace tag:" + tag);
    }

    @Override
    public void dispose() {
        Log.i(TAG, "dispose texture " + textureId + " tag:" + traceTag);
        super.dispose();
    }
}
