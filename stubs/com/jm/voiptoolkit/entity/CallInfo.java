// Stand-in for the maker's VoIP SDK (outside code, not served): the SIP dialog of a call that
// another call replaces.
package com.jm.voiptoolkit.entity;

public class CallInfo {

    private String callId;
    private String toTag;
    private String fromTag;

    public String getCallId() {
        return callId;
    }

    public void setCallId(String callId) {
        this.callId = callId;
    }

    public String getToTag() {
        return toTag;
    }

    public void setToTag(String toTag) {
        this.toTag = toTag;
    }

    public String getFromTag() {
        return fromTag;
    }

    public void setFromTag(String fromTag) {
        this.fromTag = fromTag;
    }
}
