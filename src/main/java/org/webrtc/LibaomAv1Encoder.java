/*
 * Creates the libaom AV1 encoder natively against the given environment handle and reports itself
 * as a software encoder.
 */
package org.webrtc;

/** Encoder wrapper for libaom AV1 codec. */
public class LibaomAv1Encoder extends WrappedNativeVideoEncoder {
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
