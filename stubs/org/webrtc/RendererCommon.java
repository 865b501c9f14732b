// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** Renderer callback and drawer types. */
public class RendererCommon {
    /** Renderer events; callers here pass none. */
    public interface RendererEvents {
    }

    /** Draws frames; this stand-in draws nothing. */
    public interface GlDrawer {
    }
}
