package com.jm.sdk.jmrtc.video;

import org.webrtc.CapturerObserver;
import org.webrtc.VideoSource;

/**
 * A native video source (from RtcManager.nativeCreateVideoSource) with the native sinks it
 * feeds. A capturer hands its frames to the source through getCapturerObserver.
 */
public class RtcVideoSource {
    private final long nativeSource;
    private final VideoSource videoSource;
    private final java.util.Set<Long> sinks = new java.util.LinkedHashSet<>();

    public RtcVideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
        this.videoSource = new VideoSource(nativeSource);
    }

    /** The handle published to the engine as the stream's "sourceHandle". */
    public long getNativeVideoTrackSource() {
        return nativeSource;
    }

    public long getNativeVideoSource() {
        return nativeSource;
    }

    public CapturerObserver getCapturerObserver() {
        return videoSource.getCapturerObserver();
    }

    public synchronized void addVideoSink(long nativeSink) {
        sinks.add(nativeSink);
    }

    public synchronized void removeSink(long nativeSink) {
        sinks.remove(nativeSink);
    }
}
