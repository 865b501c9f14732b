// Stand-in for the maker's server-backed messaging SDK (outside code, not served): the server asks for the
// app's logs.
package com.jm.toolkit.manager.utils.event;

public class PullLogEvent {

    private final String url;

    public PullLogEvent(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
