// Stand-in for the maker's server-backed messaging SDK (outside code, not served): a chat message.
package com.jm.toolkit.manager.message.entity;

public class BaseMessage {

    private boolean atAll;
    private final java.util.List<String> atUserIds = new java.util.ArrayList<>();

    private String id;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    private String sender;
    private String session;
    private long time;
    private int unRead;
    private boolean canceled;
    private String refMessageId;
    private String refSenderId;

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    public String getSession() {
        return session;
    }

    public void setSession(String session) {
        this.session = session;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getUnRead() {
        return unRead;
    }

    public void setUnRead(int unRead) {
        this.unRead = unRead;
    }

    public boolean isAtAll() {
        return atAll;
    }

    public void setAtAll(boolean atAll) {
        this.atAll = atAll;
    }

    /**
     * The users the message mentions; never null.
     */
    public java.util.List<String> getAtUserIds() {
        return atUserIds;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void setCanceled(boolean canceled) {
        this.canceled = canceled;
    }

    /**
     * The id of the message this one quotes; empty when it quotes none.
     */
    public String getRefMessageId() {
        return refMessageId;
    }

    public void setRefMessageId(String refMessageId) {
        this.refMessageId = refMessageId;
    }

    public String getRefSenderId() {
        return refSenderId;
    }

    public void setRefSenderId(String refSenderId) {
        this.refSenderId = refSenderId;
    }
}
