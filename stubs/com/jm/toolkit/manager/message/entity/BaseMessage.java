// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message.
package com.jm.toolkit.manager.message.entity;

public class BaseMessage {

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
}
