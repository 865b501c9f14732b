// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the server's answer to a
// push strategy.
package com.jm.toolkit.manager.privacy.entity;

public class NewSetPacketStrategyResponse {

    private final String gzbPushToken;

    public NewSetPacketStrategyResponse(String gzbPushToken) {
        this.gzbPushToken = gzbPushToken;
    }

    public String getGzbPushToken() {
        return gzbPushToken;
    }
}
