package org.webrtc;

/** Wrapper over sw level vp9 decoder implementation in jni */
public class LibvpxVp9Decoder extends WrappedNativeVideoDecoder {
    @Override
    public long createNative(final long webrtcEnv) {
        // The environment handle is ignored; this native factory takes no arguments.
        return nativeCreateDecoder();
    }

    static native long nativeCreateDecoder();
    static native boolean nativeIsSupported();
}
