// Stand-in for the maker's VoIP SDK (outside code, not served): the slides shared in a call.
package com.jm.voiptoolkit.entity;

public enum SharedVideoState {
    SLIDES_START
}
