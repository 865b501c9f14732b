// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the older push strategy.
package com.jm.toolkit.manager.privacy.entity;

public class PacketStrategy {

    private String strategyType;
    private String deviceToken;
    private boolean refreshToken;
    private int badeBase;
    private boolean showMsgDigest;

    public int getBadeBase() {
        return badeBase;
    }

    public void setBadeBase(int badeBase) {
        this.badeBase = badeBase;
    }

    public boolean isShowMsgDigest() {
        return showMsgDigest;
    }

    public void setShowMsgDigest(boolean showMsgDigest) {
        this.showMsgDigest = showMsgDigest;
    }

    public String getStrategyType() {
        return strategyType;
    }

    public void setStrategyType(String strategyType) {
        this.strategyType = strategyType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public boolean isRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(boolean refreshToken) {
        this.refreshToken = refreshToken;
    }
}
