// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a conference ended.
package com.jm.toolkit.manager.conference.event;

public class FinishConferenceEvent {

    private final String serialNumber;

    public FinishConferenceEvent(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getSerialNumber() {
        return serialNumber;
    }
}
