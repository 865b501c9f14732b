// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/**
 * A decoder implemented in native code: Java only hands out its native handle, and the decode
 * calls belong to the native side.
 */
public abstract class WrappedNativeVideoDecoder implements VideoDecoder {
    @Override
    public abstract long createNative(long webrtcEnv);

    @Override
    public final VideoCodecStatus initDecode(Settings settings, Callback decodeCallback) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public final VideoCodecStatus release() {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public final VideoCodecStatus decode(EncodedImage frame, DecodeInfo info) {
        throw new UnsupportedOperationException("Not implemented.");
    }

    @Override
    public final String getImplementationName() {
        throw new UnsupportedOperationException("Not implemented.");
    }
}
