// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a member of a conference and
// the number the conference calls them on.
package com.jm.toolkit.manager.conference.entity;

public class Participator {

    private String jid;
    private String mobile;
    private String callNumber;
    private String sipAccount;
    private boolean active;
    private int state;

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCallNumber() {
        return callNumber;
    }

    public void setCallNumber(String callNumber) {
        this.callNumber = callNumber;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * One of MemberState's values.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public boolean isUsingMobileCall() {
        return mobile != null && mobile.equals(callNumber);
    }
}
