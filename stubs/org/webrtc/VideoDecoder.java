// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** A video decoder. */
public interface VideoDecoder {
    /** Decoder settings. */
    class Settings {
    }

    /** Per-frame decode information. */
    class DecodeInfo {
    }

    /** Receives decoded frames. */
    interface Callback {
    }

    long createNative(long webrtcEnv);

    VideoCodecStatus initDecode(Settings settings, Callback decodeCallback);

    VideoCodecStatus release();

    VideoCodecStatus decode(EncodedImage frame, DecodeInfo info);

    String getImplementationName();
}
