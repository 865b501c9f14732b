// Stand-in for the maker's VoIP SDK (outside code, not served): SIP account and calls.
package com.jm.voiptoolkit.manager;

import com.jm.voiptoolkit.JMVoIPToolkit;
import com.jm.voiptoolkit.entity.SipPhoneCall;
import com.jm.voiptoolkit.event.RegStateChangeEvent;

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

    public boolean answerCall() {
        return mCurrentCall != null;
    }

    public boolean rejectCall(int reason) {
        if (mCurrentCall == null) {
            return false;
        }
        mCurrentCall = null;
        return true;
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
