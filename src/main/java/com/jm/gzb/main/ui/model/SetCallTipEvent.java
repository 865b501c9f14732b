package com.jm.gzb.main.ui.model;

/**
 * Asks the main screen to show or hide the "back to the call" tip; a conference call carries its
 * serial number.
 */
public class SetCallTipEvent {

    private final boolean meetingCall;
    private final boolean show;
    private String serialNumber;

    public SetCallTipEvent(boolean meetingCall, boolean show) {
        this.meetingCall = meetingCall;
        this.show = show;
    }

    public boolean isMeetingCall() {
        return meetingCall;
    }

    public boolean isShow() {
        return show;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }
}
