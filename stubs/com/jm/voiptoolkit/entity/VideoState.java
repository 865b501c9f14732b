// Stand-in for the maker's VoIP SDK (outside code, not served): the remote video of a call.
package com.jm.voiptoolkit.entity;

public enum VideoState {
    VIDEO_START
}
