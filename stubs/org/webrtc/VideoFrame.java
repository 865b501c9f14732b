// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** A video frame: a buffer and the clockwise rotation (0, 90, 180, 270) needed to show it. */
public class VideoFrame {
    /** Pixel buffer of a frame. */
    public interface Buffer {
        int getWidth();

        int getHeight();
    }

    private final Buffer buffer;
    private final int rotation;
    private final long timestampNs;

    public VideoFrame(Buffer buffer, int rotation, long timestampNs) {
        this.buffer = buffer;
        this.rotation = rotation;
        this.timestampNs = timestampNs;
    }

    public Buffer getBuffer() {
        return buffer;
    }

    public int getRotation() {
        return rotation;
    }

    /** Width after rotation: a 640x480 buffer rotated by 90 is 480 wide. */
    public int getRotatedWidth() {
        return rotation % 180 == 0 ? buffer.getWidth() : buffer.getHeight();
    }

    public int getRotatedHeight() {
        return rotation % 180 == 0 ? buffer.getHeight() : buffer.getWidth();
    }
}
