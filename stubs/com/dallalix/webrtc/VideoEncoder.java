// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// the encoder's frame callback, which EncodedFrameDumper implements.
package com.dallalix.webrtc;

public interface VideoEncoder {

    class CodecSpecificInfo {
    }

    interface Callback {
        void onEncodedFrame(EncodedImage frame, CodecSpecificInfo info);
    }
}
