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

    public void queryConference(String jid, String serialNumber, IJMCallback<Conference, JMResult> callback) {
        ToolkitCallbacks.noServer(callback);
    }
}
