// Stand-in for the maker's VoIP SDK (outside code, not served): SIP account and calls.
package com.jm.voiptoolkit.manager;

import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.CallAction;
import com.jm.voiptoolkit.entity.CallNumber;
import com.jm.voiptoolkit.entity.CallState;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.event.CallEvents;
import com.jm.voiptoolkit.event.RegStateChangeEvent;
import com.jm.voiptoolkit.listener.IVideoCallback;

import org.webrtc.renderer.SurfaceViewRenderer;

import java.util.ArrayList;
import java.util.List;

public class SipCallManager {

    /** SIP status of a registration that found no server. */
    public static final int CODE_NO_SERVER = 503;

    private SipPhoneCall mCurrentCall;
    private boolean mAccAdded;
    private String mAccount;
    private String mSbcServer1;
    private int mSbcServer1Port;
    private String mSbcServer2;
    private int mSbcServer2Port;
    private String mSipServer;
    private boolean mSpeakerMode;
    private boolean mPreviewMode;
    private boolean mLocalVideoSending;
    private boolean mCanReInvite;
    private final List<IVideoCallback> mVideoCallbacks = new ArrayList<>();
    private final List<String> mSentDtmf = new ArrayList<>();

    public SipPhoneCall getCurrentCall() {
        return mCurrentCall;
    }

    public boolean isBusy() {
        return mCurrentCall != null;
    }

    public void setServerInfo(String sbcServer1, int sbcServer1Port, String sbcServer2, int sbcServer2Port, String sipServer) {
        mSbcServer1 = sbcServer1;
        mSbcServer1Port = sbcServer1Port;
        mSbcServer2 = sbcServer2;
        mSbcServer2Port = sbcServer2Port;
        mSipServer = sipServer;
    }

    /**
     * Adds the account, then tries to register it, which fails without a server.
     */
    public void register(String account, String password) {
        mAccount = account;
        mAccAdded = true;
        postRegState();
    }

    public void unregister() {
        mAccAdded = false;
    }

    public boolean isAccAdded() {
        return mAccAdded;
    }

    public void keepAlive() {
        if (mAccAdded) {
            postRegState();
        }
    }

    public void reconnect() {
        if (mAccAdded) {
            postRegState();
        }
    }

    /**
     * What the SDK does when an INVITE arrives: the call becomes the current one, rings, and an
     * IncomingCallEvent is posted. A call with a conference serial number is a meeting call.
     */
    public void receiveCall(SipPhoneCall call) {
        call.setCallDirection(0);
        call.setCallState(CallState.EARLY);
        call.setStartRingTime(System.currentTimeMillis());
        mCurrentCall = call;
        JMVoIPToolkit.instance().postEvent(new CallEvents.IncomingCallEvent(
                call.getCallNumberExtInfo().getCallNumber(), call, isMeeting(call), call.getConfSerialNumber()));
    }

    /**
     * What the SDK does when the current call is established: it is confirmed and a
     * CallConnectedEvent is posted.
     */
    public void connectCall() {
        SipPhoneCall call = mCurrentCall;
        if (call == null) {
            return;
        }
        call.setCallState(CallState.CONFIRMED);
        call.setCallAction(CallAction.TYPE_CALL_ANSWER);
        call.setConnectedTime(System.currentTimeMillis());
        JMVoIPToolkit.instance().postEvent(new CallEvents.CallConnectedEvent(call, isMeeting(call), call.getConfSerialNumber()));
    }

    public boolean answerCall() {
        return mCurrentCall != null;
    }

    public boolean rejectCall(int reason) {
        if (mCurrentCall == null) {
            return false;
        }
        mCurrentCall.setCallAction(CallAction.TYPE_REJECT_BY_CALLEE);
        endCall(CallState.REQUEST_TERMINATED, -1);
        return true;
    }

    public void hangupCall() {
        if (mCurrentCall == null) {
            return;
        }
        if (mCurrentCall.getCallState() != CallState.CONFIRMED && mCurrentCall.getCallDirection() == 1) {
            mCurrentCall.setCallAction(CallAction.TYPE_CALL_CANCEL);
        }
        endCall(CallState.REQUEST_TERMINATED, -1);
    }

    /**
     * An outgoing call needs the SIP server: none is reachable, so no call is placed.
     */
    public boolean makeCall(CallNumber callNumber) {
        return false;
    }

    public boolean makeCallWithHeader(CallNumber callNumber, String headerName, String headerValue) {
        return false;
    }

    public boolean isGsmCallTalking() {
        return false;
    }

    public void setMicMute(boolean mute) {
        if (mCurrentCall != null) {
            mCurrentCall.setMuted(mute);
        }
    }

    /**
     * The DTMF digits sent in the current call, oldest first.
     */
    public List<String> getSentDtmf() {
        return new ArrayList<>(mSentDtmf);
    }

    public void sendDtmf(String digits) {
        if (mCurrentCall != null) {
            mSentDtmf.add(digits);
        }
    }

    public boolean isSpeakerMode() {
        return mSpeakerMode;
    }

    public void setPreviewMode(boolean previewMode) {
        mPreviewMode = previewMode;
    }

    public boolean isPreviewMode() {
        return mPreviewMode;
    }

    public boolean isLocalVideoSending() {
        return mLocalVideoSending;
    }

    /**
     * There is no camera or media engine: nothing is sent, and the renderer stays empty.
     */
    public boolean sendLocalVideo(SurfaceViewRenderer renderer, boolean beauty) {
        return false;
    }

    public void stopLocalVideo() {
        mLocalVideoSending = false;
    }

    public void replayLocalVideo(SurfaceViewRenderer renderer) {
    }

    public void switchCamera() {
    }

    public void setCanReInvite(boolean canReInvite) {
        mCanReInvite = canReInvite;
    }

    public void showRemoteVideo(int ssrc, boolean show, SurfaceViewRenderer renderer) {
    }

    public void showRemoteSlides(int ssrc, boolean show, SurfaceViewRenderer renderer) {
    }

    public void bindVideoView(int ssrc, SurfaceViewRenderer renderer) {
    }

    public void bindLocalVideoView(SurfaceViewRenderer renderer) {
    }

    public void unbindVideoView(SurfaceViewRenderer renderer) {
    }

    public void addVideoCallback(IVideoCallback callback) {
        mVideoCallbacks.add(callback);
    }

    public void removeVideoCallback(IVideoCallback callback) {
        mVideoCallbacks.remove(callback);
    }

    private static boolean isMeeting(SipPhoneCall call) {
        return call.getConfSerialNumber() != null && !call.getConfSerialNumber().isEmpty();
    }

    /**
     * The current call ends: it is no longer current and a CallDisconnectedEvent is posted.
     */
    private void endCall(CallState state, int code) {
        SipPhoneCall call = mCurrentCall;
        mCurrentCall = null;
        mSentDtmf.clear();
        mLocalVideoSending = false;
        call.setCallState(state);
        call.setEndTime(System.currentTimeMillis());
        if (call.getStartTime() == 0) {
            call.setStartTime(call.getStartRingTime());
        }
        JMVoIPToolkit.instance().postEvent(new CallEvents.CallDisconnectedEvent(call, state, code, ""));
    }

    public boolean reInitMediaStreamChannel(int callType) {
        return false;
    }

    public boolean setSpeakerMode(boolean on) {
        mSpeakerMode = on;
        return true;
    }

    private void postRegState() {
        JMVoIPToolkit.instance().postEvent(new RegStateChangeEvent(CODE_NO_SERVER, 0));
    }
}
