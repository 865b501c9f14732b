/*
 * Creates a libvpx VP9 encoder natively for the given environment handle, reports it as software,
 * and exposes a native support query.
 */
package org.webrtc;

/** The sw level vp9 encoder being wrapped. */
public class LibvpxVp9Encoder extends WrappedNativeVideoEncoder {
    @Override
    public long createNative(final long webrtcEnv) {
        return nativeCreate(webrtcEnv);
    }

    static native long nativeCreate(final long webrtcEnv);

    static native boolean nativeIsSupported();

    @Override
    public boolean isHardwareEncoder() {
        return false;
    }
}
