// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** Helper that camera capturers draw into; here it only has a name and a disposed state. */
public class SurfaceTextureHelper {
    private final String threadName;
    private boolean disposed;

    public static SurfaceTextureHelper create(String threadName, EglBase.Context sharedContext) {
        return new SurfaceTextureHelper(threadName);
    }

    private SurfaceTextureHelper(String threadName) {
        this.threadName = threadName;
    }

    public synchronized void dispose() {
        disposed = true;
    }
}
