// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc.audio;

/** The engine's audio device module, handed to native code by handle. */
public interface AudioDeviceModule {
    long getNativeAudioDeviceModulePointer();

    long getNative(long webrtcEnv);
}
