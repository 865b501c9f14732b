// Stand-in for the maker's VoIP SDK (outside code, not served): a SIP call. Type 0 is a voice
// call and 1 a conference; direction 1 is outgoing. Times are in milliseconds.
package com.jm.voiptoolkit.entity;

public class SipPhoneCall {

    public enum CallAction {
        TYPE_CALL_MISS,
        TYPE_REJECT_BY_CALLEE,
        TYPE_CALL_ANSWER,
        TYPE_ANSWER_BY_OTHER_DEVICE,
        TYPE_CALL_CANCEL
    }

    private final int callType;
    private CallNumber callNumberExtInfo = new CallNumber();
    private String callerUid;
    private String confSerialNumber;
    private String cdrId;
    private boolean yjhs;
    private int callDirection;
    private CallAction callAction = CallAction.TYPE_CALL_MISS;
    private long startTime;
    private long endTime;
    private long startRingTime;
    private long connectedTime;

    public SipPhoneCall(int callType) {
        this.callType = callType;
    }

    public int getCallType() {
        return callType;
    }

    public CallNumber getCallNumberExtInfo() {
        return callNumberExtInfo;
    }

    public void setCallNumber(CallNumber callNumber) {
        this.callNumberExtInfo = callNumber;
    }

    public String getCallerUid() {
        return callerUid;
    }

    public String getConfSerialNumber() {
        return confSerialNumber;
    }

    public String getCdrId() {
        return cdrId;
    }

    public boolean isYjhs() {
        return yjhs;
    }

    public int getCallDirection() {
        return callDirection;
    }

    public void setCallDirection(int callDirection) {
        this.callDirection = callDirection;
    }

    public CallAction getCallAction() {
        return callAction;
    }

    public void setCallAction(CallAction callAction) {
        this.callAction = callAction;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }

    public long getStartRingTime() {
        return startRingTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }
}
