// Stand-in for the maker's VoIP SDK (outside code, not served): the SIP state of a call.
package com.jm.voiptoolkit.entity;

public enum CallState {
    CALLING,
    EARLY,
    CONFIRMED,
    REQUEST_TERMINATED,
    REQUEST_TIMEOUT
}
