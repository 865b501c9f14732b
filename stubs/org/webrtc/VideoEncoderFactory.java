// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** Makes video encoders; the native engine, which is absent, asks it for them. */
public interface VideoEncoderFactory {
}
