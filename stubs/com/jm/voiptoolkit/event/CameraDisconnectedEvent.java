// Stand-in for the maker's VoIP SDK (outside code, not served): the camera sending local video
// went away.
package com.jm.voiptoolkit.event;

public class CameraDisconnectedEvent {
}
