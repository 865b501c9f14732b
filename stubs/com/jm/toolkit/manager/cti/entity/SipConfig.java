// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the SIP account the
// server hands out.
package com.jm.toolkit.manager.cti.entity;

public class SipConfig {

    private String sbcServer1;
    private int sbcServer1TlsPort;
    private String sbcServer2;
    private int sbcServer2TlsPort;
    private String sipServer;
    private String sipAccount;
    private String password;

    public String getSbcServer1() {
        return sbcServer1;
    }

    public void setSbcServer1(String sbcServer1) {
        this.sbcServer1 = sbcServer1;
    }

    public int getSbcServer1TlsPort() {
        return sbcServer1TlsPort;
    }

    public void setSbcServer1TlsPort(int sbcServer1TlsPort) {
        this.sbcServer1TlsPort = sbcServer1TlsPort;
    }

    public String getSbcServer2() {
        return sbcServer2;
    }

    public void setSbcServer2(String sbcServer2) {
        this.sbcServer2 = sbcServer2;
    }

    public int getSbcServer2TlsPort() {
        return sbcServer2TlsPort;
    }

    public void setSbcServer2TlsPort(int sbcServer2TlsPort) {
        this.sbcServer2TlsPort = sbcServer2TlsPort;
    }

    public String getSipServer() {
        return sipServer;
    }

    public void setSipServer(String sipServer) {
        this.sipServer = sipServer;
    }

    public String getSipAccount() {
        return sipAccount;
    }

    public void setSipAccount(String sipAccount) {
        this.sipAccount = sipAccount;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
