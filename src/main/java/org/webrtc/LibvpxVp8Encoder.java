/*
 * Creates a libvpx VP8 encoder in native code for the given environment handle; isHardwareEncoder
 * always reports false.
 */
package org.webrtc;

/** The sw level vp8 encoder being wrapped. */
public class LibvpxVp8Encoder extends WrappedNativeVideoEncoder {
    @Override
    public long createNative(final long webrtcEnv) {
        return nativeCreate(webrtcEnv);
    }

    static native long nativeCreate(final long webrtcEnv);

    @Override
    public boolean isHardwareEncoder() {
        return false;
    }
}
