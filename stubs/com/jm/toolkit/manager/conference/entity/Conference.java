// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a conference.
package com.jm.toolkit.manager.conference.entity;

public class Conference {

    private String subject;
    private String chatRoomId;
    private final java.util.List<Participator> participators = new java.util.ArrayList<>();

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getChatRoomId() {
        return chatRoomId;
    }

    public void setChatRoomId(String chatRoomId) {
        this.chatRoomId = chatRoomId;
    }

    public java.util.List<Participator> getParticipators() {
        return participators;
    }
}
