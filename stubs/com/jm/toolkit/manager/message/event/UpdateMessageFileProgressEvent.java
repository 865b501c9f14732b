// Stand-in for the maker's server-backed messaging SDK (outside code, not served): download progress of a
// message's file, in bytes.
package com.jm.toolkit.manager.message.event;

public class UpdateMessageFileProgressEvent {

    private final String id;
    private final long now;
    private final long total;

    public UpdateMessageFileProgressEvent(String id, long now, long total) {
        this.id = id;
        this.now = now;
        this.total = total;
    }

    public String getId() {
        return id;
    }

    public long getNow() {
        return now;
    }

    public long getTotal() {
        return total;
    }
}
