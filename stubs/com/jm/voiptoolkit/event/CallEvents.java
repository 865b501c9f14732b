// Stand-in for the maker's VoIP SDK (outside code, not served): call events.
package com.jm.voiptoolkit.event;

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

        public CallConnectedEvent(SipPhoneCall call) {
            this.call = call;
        }

        public SipPhoneCall getCall() {
            return call;
        }
    }

    /**
     * code is the SIP status of the end, or -1 when this side ended it.
     */
    public static class CallDisconnectedEvent {
        private final SipPhoneCall call;
        private final int code;

        public CallDisconnectedEvent(SipPhoneCall call, int code) {
            this.call = call;
            this.code = code;
        }

        public SipPhoneCall getCall() {
            return call;
        }

        public int getCode() {
            return code;
        }
    }
}
