package org.webrtc;

/** Wrapper over sw level vp8 decoder implementation in jni */
public class LibvpxVp8Decoder extends WrappedNativeVideoDecoder {

    @Override
    public long createNative(final long webrtcEnv) {
        // Builds the native VP8 decoder with the given environment handle.
        return nativeCreateDecoder(webrtcEnv);
    }

    static native long nativeCreateDecoder(final long webrtcEnv);
}
