// Stand-in for the org.webrtc media engine (a renamed WebRTC build whose native library is absent;
// outside code, not served): plain Java, no GL, no native code.
package org.webrtc;

/** The default drawer; no GL here. */
public class GlRectDrawer implements RendererCommon.GlDrawer {
}
