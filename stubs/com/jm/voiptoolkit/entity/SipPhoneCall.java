// Stand-in for the maker's VoIP SDK (outside code, not served): a SIP call. Type 0 is a voice
// call and 1 a conference; direction 1 is outgoing. Times are in milliseconds.
package com.jm.voiptoolkit.entity;

public class SipPhoneCall {

    /**
     * Screen recording of the call; there is no media engine, so it never records.
     */
    public static class Recorder {

        public boolean isRecording() {
            return false;
        }

        public boolean isIdle() {
            return true;
        }

        public void start(android.media.projection.MediaProjection projection) {
        }

        public void stop() {
        }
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
    private CallState callState = CallState.CALLING;
    private boolean muted;
    private VideoState videoState;
    private SharedVideoState sharedVideoState;
    private final Recorder recorder = new Recorder();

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

    public void setCallerUid(String callerUid) {
        this.callerUid = callerUid;
    }

    public String getConfSerialNumber() {
        return confSerialNumber;
    }

    public void setConfSerialNumber(String confSerialNumber) {
        this.confSerialNumber = confSerialNumber;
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

    public void setStartRingTime(long startRingTime) {
        this.startRingTime = startRingTime;
    }

    public long getConnectedTime() {
        return connectedTime;
    }

    public void setConnectedTime(long connectedTime) {
        this.connectedTime = connectedTime;
    }

    public CallState getCallState() {
        return callState;
    }

    public void setCallState(CallState callState) {
        this.callState = callState;
    }

    public boolean isMuted() {
        return muted;
    }

    public void setMuted(boolean muted) {
        this.muted = muted;
    }

    /**
     * Null while the other side sends no video.
     */
    public VideoState getVideoState() {
        return videoState;
    }

    public SharedVideoState getSharedVideoState() {
        return sharedVideoState;
    }

    public Recorder getRecorder() {
        return recorder;
    }
}
