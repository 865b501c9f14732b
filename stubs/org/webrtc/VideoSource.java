// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/**
 * Java handle of a native video source. Its capturer observer keeps whether a capturer is
 * running; frames would go to the native source, which is absent.
 */
public class VideoSource {
    private final long nativeSource;
    private boolean capturerRunning;
    private final CapturerObserver capturerObserver = new CapturerObserver() {
        @Override
        public void onCapturerStarted(boolean success) {
            synchronized (VideoSource.this) {
                capturerRunning = success;
            }
        }

        @Override
        public void onCapturerStopped() {
            synchronized (VideoSource.this) {
                capturerRunning = false;
            }
        }
    };

    public VideoSource(long nativeSource) {
        this.nativeSource = nativeSource;
    }

    public CapturerObserver getCapturerObserver() {
        return capturerObserver;
    }
}
