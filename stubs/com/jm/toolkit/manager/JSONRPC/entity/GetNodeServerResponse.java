// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the push node server
// the server assigns after login.
package com.jm.toolkit.manager.JSONRPC.entity;

public class GetNodeServerResponse {

    private final String innerHost;
    private final int innerPort;
    private final String outerHost;
    private final int outerPort;

    public GetNodeServerResponse(String innerHost, int innerPort, String outerHost, int outerPort) {
        this.innerHost = innerHost;
        this.innerPort = innerPort;
        this.outerHost = outerHost;
        this.outerPort = outerPort;
    }

    public String getInnerHost() {
        return innerHost;
    }

    public int getInnerPort() {
        return innerPort;
    }

    public String getOuterHost() {
        return outerHost;
    }

    public int getOuterPort() {
        return outerPort;
    }
}
