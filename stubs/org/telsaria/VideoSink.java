// Stand-in for the org.telsaria media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.telsaria;

/** Receives video frames. */
public interface VideoSink {
    void onFrame(VideoFrame frame);
}
