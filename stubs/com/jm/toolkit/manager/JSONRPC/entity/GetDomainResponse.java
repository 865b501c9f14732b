// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the corp's server
// addresses, as stored by the app after a corp-code lookup.
package com.jm.toolkit.manager.JSONRPC.entity;

public class GetDomainResponse {

    private String corpCode;
    private String corpName;
    private String innerIp;
    private int innerPort;
    private String outerIp;
    private int outerPort;

    public String getCorpCode() {
        return corpCode;
    }

    public void setCorpCode(String corpCode) {
        this.corpCode = corpCode;
    }

    public String getCorpName() {
        return corpName;
    }

    public void setCorpName(String corpName) {
        this.corpName = corpName;
    }

    public String getInnerIp() {
        return innerIp;
    }

    public void setInnerIp(String innerIp) {
        this.innerIp = innerIp;
    }

    public int getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(int innerPort) {
        this.innerPort = innerPort;
    }

    public String getOuterIp() {
        return outerIp;
    }

    public void setOuterIp(String outerIp) {
        this.outerIp = outerIp;
    }

    public int getOuterPort() {
        return outerPort;
    }

    public void setOuterPort(int outerPort) {
        this.outerPort = outerPort;
    }

    public void setInnerPort(String innerPort) {
        this.innerPort = Integer.parseInt(innerPort);
    }

    public void setOuterPort(String outerPort) {
        this.outerPort = Integer.parseInt(outerPort);
    }
}
