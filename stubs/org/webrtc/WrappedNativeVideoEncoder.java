// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** An encoder implemented in native code; Java only hands out its native handle. */
public abstract class WrappedNativeVideoEncoder implements VideoEncoder {
    @Override
    public abstract long createNative(long webrtcEnv);

    @Override
    public abstract boolean isHardwareEncoder();
}
