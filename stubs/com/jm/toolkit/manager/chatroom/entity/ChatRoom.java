// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a group chat.
package com.jm.toolkit.manager.chatroom.entity;

public class ChatRoom {

    private String id;
    private String subject;
    private String avatarUrl;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }
}
