package com.jm.gzb.main.ui.model;

import com.jm.toolkit.manager.conversation.entity.Conversation;

import java.util.List;

/**
 * The grouping conversations of the list just loaded.
 */
public class UpdateConversationGroupEvent {

    private List<Conversation> conversations;

    public List<Conversation> getConversations() {
        return conversations;
    }

    public void setConversations(List<Conversation> conversations) {
        this.conversations = conversations;
    }
}
