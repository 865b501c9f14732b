// Stand-in for the vendor media SDK (com.dallalix.webrtc*, a renamed WebRTC build; outside code, not served):
// one encoded frame: its bytes and the optional quantizer value.
package com.dallalix.webrtc;

import java.nio.ByteBuffer;

public class EncodedImage {

    public final ByteBuffer buffer;
    /**
     * May be null when the encoder gives none.
     */
    public final Integer qp;

    public EncodedImage(ByteBuffer buffer, Integer qp) {
        this.buffer = buffer;
        this.qp = qp;
    }
}
