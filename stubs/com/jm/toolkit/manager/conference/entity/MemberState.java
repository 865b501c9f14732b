// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the state of a conference
// member.
package com.jm.toolkit.manager.conference.entity;

public class MemberState {
    public static final int STATE_CONNECTED = 1;
    public static final int STATE_VIDEO = 2;
}
