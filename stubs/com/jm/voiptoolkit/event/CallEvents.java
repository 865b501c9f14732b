// Stand-in for the maker's VoIP SDK (outside code, not served): call events.
package com.jm.voiptoolkit.event;

import com.jm.voiptoolkit.entity.CallState;
import com.jm.voiptoolkit.entity.SipPhoneCall;

public class CallEvents {

    public static class IncomingCallEvent {
        private final String callNumber;
        private final SipPhoneCall call;
        private final boolean meetingCall;
        private final String confSerialNumber;

        public IncomingCallEvent(String callNumber, SipPhoneCall call, boolean meetingCall, String confSerialNumber) {
            this.callNumber = callNumber;
            this.call = call;
            this.meetingCall = meetingCall;
            this.confSerialNumber = confSerialNumber;
        }

        public String getCallNumber() {
            return callNumber;
        }

        public SipPhoneCall getCall() {
            return call;
        }

        public boolean isMeetingCall() {
            return meetingCall;
        }

        public String getConfSerialNumber() {
            return confSerialNumber;
        }
    }

    public static class CallConnectedEvent {
        private final SipPhoneCall call;
        private final boolean meetingCall;
        private final String confSerialNumber;

        public CallConnectedEvent(SipPhoneCall call, boolean meetingCall, String confSerialNumber) {
            this.call = call;
            this.meetingCall = meetingCall;
            this.confSerialNumber = confSerialNumber;
        }

        public SipPhoneCall getCall() {
            return call;
        }

        public boolean isMeetingCall() {
            return meetingCall;
        }

        public String getConfSerialNumber() {
            return confSerialNumber;
        }
    }

    /**
     * code is the SIP status of the end, or -1 when this side ended it.
     */
    public static class CallDisconnectedEvent {
        private final SipPhoneCall call;
        private final CallState callState;
        private final int code;
        private final String reason;

        public CallDisconnectedEvent(SipPhoneCall call, CallState callState, int code, String reason) {
            this.call = call;
            this.callState = callState;
            this.code = code;
            this.reason = reason;
        }

        public SipPhoneCall getCall() {
            return call;
        }

        public CallState getCallState() {
            return callState;
        }

        public int getCode() {
            return code;
        }
    }

    /**
     * The other side or another device ended a call that was still ringing here.
     */
    public static class HangupEvent {
    }
}
