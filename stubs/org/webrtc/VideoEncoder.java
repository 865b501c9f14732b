// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** A video encoder; the native engine drives it through the handle from createNative. */
public interface VideoEncoder {
    long createNative(long webrtcEnv);

    boolean isHardwareEncoder();
}
