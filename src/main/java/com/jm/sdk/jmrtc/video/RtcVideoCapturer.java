package com.jm.sdk.jmrtc.video;

/**
 * A capturer of one video stream, feeding its source.
 */
public abstract class RtcVideoCapturer {
    protected RtcVideoSource videoSource;

    /** Null until capture has started. */
    public RtcVideoSource getVideoSource() {
        return videoSource;
    }
}
