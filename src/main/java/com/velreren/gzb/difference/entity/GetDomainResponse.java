package com.velreren.gzb.difference.entity;

/**
 * The enterprise server addresses the old native app saved as JSON under local_configs/corp_info.
 */
public class GetDomainResponse {

    private String corpCode;
    private String corpName;
    private String innerIp;
    private String innerPort;
    private String outerIp;
    private String outerPort;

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

    public String getInnerPort() {
        return innerPort;
    }

    public void setInnerPort(String innerPort) {
        this.innerPort = innerPort;
    }

    public String getOuterIp() {
        return outerIp;
    }

    public void setOuterIp(String outerIp) {
        this.outerIp = outerIp;
    }

    public String getOuterPort() {
        return outerPort;
    }

    public void setOuterPort(String outerPort) {
        this.outerPort = outerPort;
    }
}
