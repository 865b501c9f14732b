// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a named group of
// conversations.
package com.jm.toolkit.manager.conversation.entity;

import java.util.ArrayList;
import java.util.List;

public class ConversationGrouping {

    private String id;
    private String name;
    private List<String> sessions = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getSessions() {
        return sessions;
    }

    public void setSessions(List<String> sessions) {
        this.sessions = sessions;
    }
}
