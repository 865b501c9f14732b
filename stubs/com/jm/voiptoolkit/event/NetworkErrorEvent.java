// Stand-in for the maker's VoIP SDK (outside code, not served): the media stream of a call
// stalled.
package com.jm.voiptoolkit.event;

public class NetworkErrorEvent {
}
