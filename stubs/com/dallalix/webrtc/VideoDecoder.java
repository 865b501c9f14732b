// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// the decode-info type that FrameDumpThread.enqueueFrame takes.
package com.dallalix.webrtc;

public interface VideoDecoder {

    class DecodeInfo {
    }
}
