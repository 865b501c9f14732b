// Stand-in for the maker's server-backed messaging SDK (outside code, not served): conferences.
package com.jm.toolkit.manager.conference;

import com.jm.toolkit.JMResult;
import com.jm.toolkit.ToolkitCallbacks;
import com.jm.toolkit.callbacks.IJMCallback;
import com.jm.toolkit.manager.conference.entity.Conference;

public class ConfManager {

    private String mAutoAcceptConference = "";

    /**
     * The serial number of the conference to answer without ringing, or "" for none.
     */
    public String getAutoAcceptConference() {
        return mAutoAcceptConference;
    }

    public void setAutoAcceptConference(String serialNumber) {
        mAutoAcceptConference = serialNumber == null ? "" : serialNumber;
    }

    /**
     * The chat rooms' intercom conferences come from the server; its answer would be posted as an
     * UpdateIntercomConfInfoEvent.
     */
    public void queryIntercomConfList(IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    /**
     * Conference control needs the conference server; a null jid means every member.
     */
    public void modifyParticipatorNumber(String serialNumber, String jid, String number, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void setMainVideo(String serialNumber, String jid, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void muteParticipator(String serialNumber, String jid, boolean mute, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void removeParticipator(String serialNumber, String jid, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void hangupParticipator(String serialNumber, String jid, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void transferPrivilege(String serialNumber, String jid, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void finishConference(String serialNumber, IJMCallback<Void, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }

    public void queryConference(String jid, String serialNumber, IJMCallback<Conference, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
